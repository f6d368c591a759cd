package com.dornemex.bos.ctrl.reportone.r1.print.engine;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataExtend;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataParamSource;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel;
import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.dornemex.bos.ctrl.reportone.r1.print.data.SystemR1PrintDataParameter;
import com.dornemex.bos.ctrl.reportone.r1.print.data.SystemR1PrintDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;

/**
 * An old-style template with its data: one cursor per data set. A data set tied to another one
 * (an entry to its bill, a referenced entity to the field that refers to it) is read again from
 * the provider whenever the other one has moved to another row.
 */
public class RuntimeModel {
	private final ReportModel reportModel;
	private final IPrintDataProvider provider;
	private final PrintServicePluginProxy pluginProxy;
	private final String pageId;
	private final Object pkId;
	private final Map<String, Cursor> cursors = new HashMap<>();

	public RuntimeModel(ReportModel reportModel, IPrintDataProvider provider, PrintServicePluginProxy pluginProxy,
			String pageId, Object pkId) {
		this.reportModel = reportModel;
		this.provider = provider;
		this.pluginProxy = pluginProxy;
		this.pageId = pageId;
		this.pkId = pkId;
	}

	public ReportModel getReportModel() {
		return reportModel;
	}

	public PrintServicePluginProxy getPluginProxy() {
		return pluginProxy;
	}

	public String getPageId() {
		return pageId;
	}

	public Object getPkId() {
		return pkId;
	}

	/**
	 * A field of the data set's current row; a set nothing has moved on yet (a referenced entity a
	 * text shows) gives its first row.
	 */
	public Variant getFieldData(String ds, String field) throws R1PrintDataException {
		Cursor c = cursor(ds);
		DynamicObject row = c.position < 0 && !c.rows.isEmpty() ? c.rows.get(0) : c.current();
		return new Variant(value(row, ds, field));
	}

	/**
	 * The property a field has in the rows of a data set (null when it has no rows).
	 */
	public Object getFieldType(String ds, String field) throws R1PrintDataException {
		Cursor c = cursor(ds);
		DynamicObject row = c.current() != null ? c.current() : c.rows.isEmpty() ? null : c.rows.get(0);
		if (row == null) {
			return null;
		}
		Object prop = row.getDynamicObjectType().getProperty(field);
		if (prop == null && field != null && field.startsWith(ds + ".")) {
			prop = row.getDynamicObjectType().getProperty(field.substring(ds.length() + 1));
		}
		return prop;
	}

	public Variant getPreviousRowFieldData(String ds, String field) throws R1PrintDataException {
		Cursor c = cursor(ds);
		return c.position > 0 && c.position - 1 < c.rows.size() ? new Variant(value(c.rows.get(c.position - 1), ds, field)) : null;
	}

	public Variant getPropheticRowFieldData(String ds, String field) throws R1PrintDataException {
		Cursor c = cursor(ds);
		return c.position + 1 < c.rows.size() ? new Variant(value(c.rows.get(c.position + 1), ds, field)) : null;
	}

	public boolean hasNext(String ds) throws R1PrintDataException {
		Cursor c = cursor(ds);
		return c.position + 1 < c.rows.size();
	}

	public boolean next(String ds) throws R1PrintDataException {
		Cursor c = cursor(ds);
		if (c.position + 1 >= c.rows.size()) {
			c.position = c.rows.size();
			return false;
		}
		c.position++;
		return true;
	}

	/**
	 * True when the data set has no row after the current one (or no rows at all).
	 */
	public boolean isEOF(String ds) throws R1PrintDataException {
		Cursor c = cursor(ds);
		return c.position >= c.rows.size() - 1;
	}

	public boolean isBOF(String ds) throws R1PrintDataException {
		return cursor(ds).position <= 0;
	}

	/**
	 * The data set starts again from its first row.
	 */
	public void secondSpring(String ds) throws R1PrintDataException {
		cursor(ds).position = -1;
	}

	public int getCurrentPositon(String ds) throws R1PrintDataException {
		return cursor(ds).position;
	}

	public int getRowsCount(String ds) throws R1PrintDataException {
		return cursor(ds).rows.size();
	}

	private static Object value(DynamicObject row, String ds, String field) {
		if (row == null || field == null) {
			return null;
		}
		if (!row.containsProperty(field) && field.startsWith(ds + ".")) {
			field = field.substring(ds.length() + 1);
		}
		return row.get(field);
	}

	/**
	 * The cursor of a data set, read (again) when the row it hangs on has changed.
	 */
	private Cursor cursor(String ds) throws R1PrintDataException {
		DataExtend ext = reportModel.getDataManager().getDataExtend(ds);
		if (ext == null) {
			throw new R1PrintDataException("no data set " + ds);
		}
		DataParamSource param = ext.getParamSources().get("param" + ds);
		Object parentValue = null;
		String parent = param == null ? null : param.getReferenceDataName();
		if (StringUtils.isNotBlank(parent)) {
			Cursor pc = cursor(parent);
			parentValue = value(pc.position < 0 && !pc.rows.isEmpty() ? pc.rows.get(0) : pc.current(), parent, param.getValue());
			if (parentValue instanceof DynamicObject) {
				parentValue = ((DynamicObject) parentValue).getPkValue();
			}
		}
		Cursor c = cursors.get(ds);
		if (c == null || (parent != null && !java.util.Objects.equals(c.parentValue, parentValue))) {
			c = new Cursor(load(ext, param, parentValue), parentValue);
			cursors.put(ds, c);
		}
		return c;
	}

	private List<DynamicObject> load(DataExtend ext, DataParamSource param, Object parentValue)
			throws R1PrintDataException {
		SystemR1PrintDataSource rds = new SystemR1PrintDataSource();
		rds.setId(ext.getName());
		rds.setDsType(ext.getDsType());
		rds.setQueryEntityId(ext.getQueryEntityId());
		rds.setFilterCondition(ext.getFilterCondition());
		rds.getUsedFields().addAll(ext.getUsedFields());
		rds.getUnionFields().addAll(ext.getUnionFields());
		if (param != null && StringUtils.isNotBlank(param.getReferenceDataName())) {
			SystemR1PrintDataParameter p = new SystemR1PrintDataParameter(param.getName());
			p.setAssociateSource(param.getReferenceDataName());
			p.setAssociateField(StringUtils.isBlank(param.getAlias()) ? "id" : param.getAlias());
			p.setValue(new Variant(parentValue));
			rds.addParam(p);
		}
		try {
			List<DynamicObject> rows = provider.getData(rds);
			return rows == null ? new ArrayList<>() : rows;
		} catch (R1PrintDataException e) {
			throw e;
		} catch (Exception e) {
			throw new R1PrintDataException(e);
		}
	}

	private static class Cursor {
		private final List<DynamicObject> rows;
		private final Object parentValue;
		private int position = -1;

		Cursor(List<DynamicObject> rows, Object parentValue) {
			this.rows = rows;
			this.parentValue = parentValue;
		}

		DynamicObject current() {
			return position >= 0 && position < rows.size() ? rows.get(position) : null;
		}
	}
}
