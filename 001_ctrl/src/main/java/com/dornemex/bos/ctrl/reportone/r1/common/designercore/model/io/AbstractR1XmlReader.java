/*
 * Reads print metadata into a report model in a fixed order. Styles are cached first; then the
 * data sets are declared, along with the fields the controls bind; then subclasses build the page
 * and anything else. Controls are read through a chain of translators, loaded once from a
 * classpath toolbox file, and the first translator that returns an object wins.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataExtend;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataParamSource;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.core.ToolboxLoader;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans.IObjectXmlTrans;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.Text;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads an old-style template into a report model: its styles, its data sets (with the fields its
 * controls use) and its page, each control read by the first translator of the toolbox that knows
 * its kind.
 */
public abstract class AbstractR1XmlReader implements IR1XmlRecursiveReader {
	private static final String TOOLBOX = "/R1PrintToolbox.xml";

	private final StyleCache styleCache = new StyleCache();
	/**
	 * Null until the first parseObject call. After that, the loaded chain is kept for the life of
	 * this reader.
	 */
	private List<?> transChain;

	public ReportModel read(PrintMetadata meta) throws R1Exception {
		ReportModel model = new ReportModel(createDataManager());
		// Styles are cached before the data sets and the page are parsed.
		styleCache.cacheStyleFromMeta(meta);
		parseDataSets(model, meta);
		parseModel(model, meta);
		parseOthers(model, meta);
		return model;
	}

	public abstract IR1Page createPage();

	public abstract IR1DataManager createDataManager();

	protected abstract void parseModel(ReportModel model, PrintMetadata meta) throws R1Exception;

	protected abstract void parseOthers(ReportModel model, PrintMetadata meta) throws R1Exception;

	public StyleCache getStyleCache() {
		return styleCache;
	}

	/**
	 * The designed object of a control, or null when no translator reads its kind.
	 */
	protected IReportObject parseObject(IR1XmlRecursiveReader reader, BaseControl<?> control, StyleCache cache,
			PrintMetadata meta) throws R1Exception {
		// Translators are tried in the toolbox file's order, so an earlier translator that knows a
		// kind hides any later one.
		for (Object trans : getTransChain()) {
			IReportObject ro = ((IObjectXmlTrans) trans).read(reader, control, cache);
			if (ro != null) {
				return ro;
			}
		}
		return null;
	}

	private List<?> getTransChain() throws R1Exception {
		if (transChain == null) {
			// A missing resource or a read failure becomes an R1Exception, and the stream is
			// closed either way.
			try (InputStream in = AbstractR1XmlReader.class.getResourceAsStream(TOOLBOX)) {
				if (in == null) {
					throw new R1Exception("toolbox config not found: " + TOOLBOX);
				}
				transChain = ToolboxLoader.createXmlTransChain(in);
			} catch (IOException e) {
				throw new R1Exception(e);
			}
		}
		return transChain;
	}

	public static int parseToInt(String value) {
		if (StringUtils.isBlank(value)) {
			return 0;
		}
		// Blank text gives 0. Otherwise the value is read as a double and truncated toward zero,
		// so "12.7" gives 12 and "-3.9" gives -3. Non-numeric text throws NumberFormatException.
		return (int) Double.parseDouble(value.trim());
	}

	/**
	 * The data sets the template declares; a set tied to another one keeps the other's name and
	 * field (and its own field, "id" unless given) as its parameter. The fields the controls bind
	 * are added to their set, those of a set other than the main one as "set.field".
	 */
	private void parseDataSets(ReportModel model, PrintMetadata meta) {
		List<String[]> parents = new java.util.ArrayList<>();
		for (Map<String, Object> ds : meta.getDataSources()) {
			DataExtend ext = new DataExtend();
			String name = (String) ds.get("key");
			ext.setName(name);
			ext.setAlias((String) ds.get("name"));
			// A data set with no type counts as type "1".
			ext.setDsType(ds.get("dsType") == null ? "1" : ds.get("dsType").toString());
			ext.setMainDS(Boolean.TRUE.equals(ds.get("main")));
			ext.setQueryEntityId((String) ds.get("queryEntity"));
			Object filter = ds.get("filter");
			// A stored filter is read from its JSON text. A type "9" set with no stored filter
			// gets an empty condition.
			if (filter != null) {
				ext.setFilterCondition(SerializationUtils.fromJsonString(filter.toString(), FilterCondition.class));
			} else if ("9".equals(ext.getDsType())) {
				ext.setFilterCondition(new FilterCondition());
			}
			String parent = (String) ds.get("parent");
			// A set tied to a parent gets one parameter, named "param" plus its own key. The
			// parameter points at the parent set and the parent's field, which is "id" when none
			// is given.
			if (StringUtils.isNotBlank(parent)) {
				DataParamSource param = new DataParamSource();
				param.setParamName("param" + name);
				param.setReferenceDataName(parent);
				param.setValue(ds.get("parentField") == null ? "id" : ds.get("parentField").toString());
				param.setAlias((String) ds.get("field"));
				ext.getParamSources().put(param.getParamName(), param);
				// The parent's field is marked as used only after every set has been added, so a
				// parent declared later is still found.
				parents.add(new String[] { parent, param.getValue() });
				// Tied sets of any type other than "9" always get their own id and seq fields
				// marked as used.
				if (!"9".equals(ext.getDsType())) {
					ext.addUsedField(name + ".id");
					ext.addUsedField(name + ".seq");
				}
			}
			model.getDataManager().addData(ext, null);
		}
		for (String[] e : parents) {
			use(model, e[0], e[1]);
		}
		// Only text, layout-cell and grid controls are scanned. A grid's cells use the grid's data
		// set, and cells of type "text" bind nothing.
		for (BaseControl<?> control : meta.getItems()) {
			if (control instanceof Text) {
				use(model, ((Text) control).getDataSource(), ((Text) control).getBindField());
			} else if (control instanceof LayoutCell) {
				use(model, ((LayoutCell) control).getDataSource(), ((LayoutCell) control).getBindField());
			} else if (control instanceof BaseGrid) {
				String ds = ((BaseGrid) control).getDataSource();
				for (BaseControl<?> cell : control.getAllChildren()) {
					if (cell instanceof DataCell && !"text".equals(((DataCell) cell).getCellType())) {
						use(model, ds, ((DataCell) cell).getBindField());
					}
				}
			}
		}
	}

	private static void use(ReportModel model, String ds, String field) {
		// A blank set name, a blank field or an undeclared set adds nothing.
		DataExtend ext = StringUtils.isBlank(ds) || StringUtils.isBlank(field) ? null
				: model.getDataManager().getDataExtend(ds);
		if (ext != null) {
			// A set with no parameters counts as main here, whatever its main flag says. For
			// example, a child set "entry" binding "qty" adds "entry.qty", while a main set
			// binding "qty" adds "qty" itself.
			boolean main = ext.getParamSources().isEmpty();
			ext.addUsedField(main ? field : ds + "." + field);
		}
	}
}
