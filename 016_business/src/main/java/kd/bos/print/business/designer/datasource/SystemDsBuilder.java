/*
 * Supplies the fixed system data source of print fields: page number, page total, two combined
 * page-number texts, print time and printing user. init sets the key, the localized name and the
 * Sys type. buildItems returns one field node per item, keyed by a formula expression and labelled
 * by a localized display name.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class SystemDsBuilder extends BaseDsBuilder {
	private static final String PROJECT_NAME = "bos-print-business";
	public static final String sysKey = "$DsKey=[System]";

	@Override
	public void init() {
		this.key = sysKey;
		this.name = ResManager.loadKDString("系统字段", "SystemDsBuilder_0", PROJECT_NAME,
				new Object[0]);

		this.dsType = DsType.Sys;
	}

	@Override
	public List buildItems() {
		// Keys are formulas starting with "=" that produce the field values; the two combined page
		// texts are themselves loaded through ResManager because they embed literal text around
		// getPageNumber() and getPageTotal().
		String key1 = "=getPageNumber()";
		String key2 = "=getPageTotal()";
		String key3 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\"",
				"SystemDsBuilder_1", PROJECT_NAME,
				new Object[0]);

		String key4 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"",
				"SystemDsBuilder_2", PROJECT_NAME,
				new Object[0]);

		String key5 = "=now()";
		String key6 = "=getUserName()";

		String value1 = ResManager.loadKDString("当前页码", "SystemDsBuilder_3", PROJECT_NAME,
				new Object[0]);

		String value2 = ResManager.loadKDString("总页码", "SystemDsBuilder_4", PROJECT_NAME,
				new Object[0]);

		String value3 = ResManager.loadKDString("页码：第X/Y页", "SystemDsBuilder_5", PROJECT_NAME,
				new Object[0]);

		String value4 = ResManager.loadKDString("页码：第X页, 共Y页", "SystemDsBuilder_6",
				PROJECT_NAME, new Object[0]);

		String value5 = ResManager.loadKDString("打印时间", "SystemDsBuilder_7", PROJECT_NAME,
				new Object[0]);

		String value6 = ResManager.loadKDString("打印人", "SystemDsBuilder_8", PROJECT_NAME,
				new Object[0]);

		// Field types follow each formula's result: Number for the two counters, Date for now(),
		// and Text for the combined strings and the user name.
		List<Object> formulaNodes = new ArrayList(10);
		formulaNodes.add(createFieldNode(key1, value1, FieldType.Number));
		formulaNodes.add(createFieldNode(key2, value2, FieldType.Number));
		formulaNodes.add(createFieldNode(key3, value3, FieldType.Text));
		formulaNodes.add(createFieldNode(key4, value4, FieldType.Text));
		formulaNodes.add(createFieldNode(key5, value5, FieldType.Date));
		formulaNodes.add(createFieldNode(key6, value6, FieldType.Text));

		return formulaNodes;
	}
}
