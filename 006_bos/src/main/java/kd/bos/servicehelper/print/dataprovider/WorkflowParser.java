/*
 * Builds a dynamic entity type whose fields are all text properties, then fills one row per
 * approval record with that record's values. The one-argument overload derives the fields from the
 * records themselves.
 */
package kd.bos.servicehelper.print.dataprovider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Turns the workflow service's approval records (maps of texts) into rows the old engine prints.
 */
public class WorkflowParser {
	private static final Log log = LogFactory.getLog(WorkflowParser.class);

	private WorkflowParser() {
	}

	public static DynamicObjectType createEntityType(String name, Set<String> fields) {
		DynamicObjectType type = new DynamicObjectType(name);
		for (String field : fields) {
			type.registerSimpleProperty(new TextProp(field, null));
		}
		return type;
	}

	public static List<DynamicObject> convertToDynamicObject(DynamicObjectType type, List<Map<String, String>> records) {
		List<DynamicObject> rows = new ArrayList<>(records.size());
		for (Map<String, String> record : records) {
			DynamicObject row = new DynamicObject(type);
			for (Map.Entry<String, String> e : record.entrySet()) {
				// Keys without a matching property are dropped. A record with no known keys still
				// yields an empty row.
				if (type.getProperty(e.getKey()) != null) {
					row.set(e.getKey(), e.getValue());
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The records with a type made of every key they use; null when they cannot be read.
	 */
	public static List<DynamicObject> convertToDynamicObject(Collection<Map<String, String>> records) {
		try {
			// Keys are gathered in first-seen order: records {a, b} and {b, c} give fields a, b,
			// c, and the first row leaves c unset.
			Set<String> keys = new LinkedHashSet<>();
			for (Map<String, String> record : records) {
				keys.addAll(record.keySet());
			}
			return convertToDynamicObject(createEntityType("WorkflowActivity", keys), new ArrayList<>(records));
		} catch (RuntimeException e) {
			log.error("打印：审批节点数据转换失败", e);
			return null;
		}
	}
}
