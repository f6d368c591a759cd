package kd.bos.servicehelper.print;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Picks the script template a bill prints with: the enabled script-priority scheme of its form
 * (bos_scriptpriority) is read row by row, in order, and the first row whose filter condition the
 * bills match gives the template; without a match, the scheme's default template. Rows whose
 * template is missing are passed over.
 */
public class PrintPriorityHelper {
	private static final String SCHEME = "bos_scriptpriority";
	private static final String TEMPLATE = "bos_scripttemplate";

	private PrintPriorityHelper() {
	}

	public static Object getTemplateId(String formId, List<Object> pkIds, String entityId) {
		DynamicObject[] schemes = BusinessDataServiceHelper.load(SCHEME, "id",
				new QFilter[] { new QFilter("billformid", "=", formId), new QFilter("enable", "=", "1") }, null);
		if (schemes.length == 0) {
			return null;
		}
		DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemes[0].getPkValue(), SCHEME);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		String pk = entityType.getPrimaryKey().getName();
		DynamicObjectCollection rows = scheme.getDynamicObjectCollection("complexsetting");
		for (DynamicObject row : rows) {
			String template = row.getString("filtertemplateid");
			String condition = row.getString("filtercondition");
			if (StringUtils.isBlank(template) || StringUtils.isBlank(condition) || !exists(template)) {
				continue;
			}
			FilterBuilder builder = new FilterBuilder(entityType,
					SerializationUtils.fromJsonString(condition, FilterCondition.class), true);
			builder.buildFilter(true);
			QFilter[] filters = { builder.getQFilter(), new QFilter(pk, "in", pkIds) };
			if (QueryServiceHelper.exists(entityId, filters)) {
				return template;
			}
		}
		String template = scheme.getString("defaulttemplate");
		return StringUtils.isNotBlank(template) && exists(template) ? template : null;
	}

	private static boolean exists(String templateId) {
		return QueryServiceHelper.exists(TEMPLATE, new QFilter[] { new QFilter("id", "=", Long.valueOf(templateId)) });
	}
}
