package kd.bos.print.validation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.Text;

/**
 * Finds the fields an old-style template prints that no entity has: the fields a print plug-in
 * supplies. They are kept per data source, as the template names them.
 */
public class FieldScanner {
	private final PrintMetadata meta;

	public FieldScanner(PrintMetadata meta) {
		this.meta = meta;
	}

	public Map<String, Set<String>> scanCustomFields() {
		Map<String, DynamicObjectType> types = dataSetTypes();
		Map<String, Set<String>> custom = new HashMap<>();
		for (BaseControl<?> control : meta.getItems()) {
			if (control instanceof Text) {
				check(types, custom, ((Text) control).getDataSource(), ((Text) control).getBindField());
			} else if (control instanceof LayoutCell) {
				check(types, custom, ((LayoutCell) control).getDataSource(), ((LayoutCell) control).getBindField());
			} else if (control instanceof BaseGrid) {
				for (BaseControl<?> cell : control.getAllChildren()) {
					if (cell instanceof DataCell && !"text".equals(((DataCell) cell).getCellType())) {
						check(types, custom, ((BaseGrid) control).getDataSource(), ((DataCell) cell).getBindField());
					}
				}
			}
		}
		return custom;
	}

	/**
	 * The row type of each data set the template declares: an entity, or an entry of the main
	 * entity.
	 */
	private Map<String, DynamicObjectType> dataSetTypes() {
		Map<String, DynamicObjectType> types = new HashMap<>();
		MainEntityType main = null;
		for (Map<String, Object> ds : meta.getDataSources()) {
			String key = (String) ds.get("key");
			if (Boolean.TRUE.equals(ds.get("main")) || "9".equals(String.valueOf(ds.get("dsType")))) {
				MainEntityType type = EntityMetadataCache.getDataEntityType(key);
				types.put(key, type);
				main = Boolean.TRUE.equals(ds.get("main")) ? type : main;
			}
		}
		for (Map<String, Object> ds : meta.getDataSources()) {
			String key = (String) ds.get("key");
			IDataEntityProperty entry = main == null || types.containsKey(key) ? null : main.getProperty(key);
			if (entry instanceof ICollectionProperty) {
				types.put(key, (DynamicObjectType) ((ICollectionProperty) entry).getItemType());
			}
		}
		return types;
	}

	private static void check(Map<String, DynamicObjectType> types, Map<String, Set<String>> custom, String ds, String field) {
		// the system formulas ("$DsKey=[System]") are no data
		if (StringUtils.isBlank(ds) || StringUtils.isBlank(field) || ds.startsWith("$")) {
			return;
		}
		String name = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
		// a data set no entity stands behind is the plug-in's altogether
		if (types.get(ds) == null || types.get(ds).getProperty(name) == null) {
			custom.computeIfAbsent(ds, k -> new HashSet<>()).add(field);
		}
	}
}
