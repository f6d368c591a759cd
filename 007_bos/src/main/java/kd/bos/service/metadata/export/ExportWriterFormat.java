/*
 * A data holder for one entity's export layout, forming a tree through next. Its fields are public
 * and mutable, and the order of fields fixes the column order. The properties, flexColumn,
 * flexColumnDisplay and flexColumnDesc maps share the same field keys. The three boolean options
 * are plain bean properties.
 */
package kd.bos.service.metadata.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 引出格式：一个实体（单据头或分录）的引出列。由元数据服务按实体或引入引出模板生成（JSON），
 * ListDataExporter 按它写表头，引出数据按它的列序写单元格。
 */
public class ExportWriterFormat {

	/** 实体标识 */
	public String name;

	/** 实体名称 */
	public String displayName;

	/** 实体在表中的起始列 */
	public int col;

	/** 字段标识，按列序 */
	public List<String> fields = new ArrayList<>();

	/** 字段标识 -> 列属性（DisplayName、MustInput、InputType、PropType、DecimalFormat、EntityDescription、InputDesc、DataKey、ColWidth） */
	public Map<String, Map<String, Object>> properties = new LinkedHashMap<>();

	/** 下级实体（分录） */
	public List<ExportWriterFormat> next = new ArrayList<>();

	/** 拆列字段 -> 各列的字段名（如 org.number） */
	public Map<String, List<String>> flexColumn = new LinkedHashMap<>();

	/** 拆列字段 -> 各列的标题 */
	public Map<String, List<String>> flexColumnDisplay = new LinkedHashMap<>();

	/** 拆列字段 -> 各列的填写说明 */
	public Map<String, List<String>> flexColumnDesc = new LinkedHashMap<>();

	private boolean hideFieldRow;

	private boolean exchangeNameAndMark;

	private boolean enableSetNull;

	public boolean getHideFieldRow() {
		return hideFieldRow;
	}

	public void setHideFieldRow(boolean hideFieldRow) {
		this.hideFieldRow = hideFieldRow;
	}

	public boolean getExchangeNameAndMark() {
		return exchangeNameAndMark;
	}

	public void setExchangeNameAndMark(boolean exchangeNameAndMark) {
		this.exchangeNameAndMark = exchangeNameAndMark;
	}

	public boolean getEnableSetNull() {
		return enableSetNull;
	}

	public void setEnableSetNull(boolean enableSetNull) {
		this.enableSetNull = enableSetNull;
	}

	/**
	 * 本实体及下级实体的字段，依次加入 fieldKeys 并返回它
	 */
	public List<String> listFields(List<String> fieldKeys) {
		// Depth first: its own fields, then each sub-entity in order; for example, head [a, b]
		// with entry [c] appends a, b, c. The list passed in is changed and returned, not copied.
		fieldKeys.addAll(fields);
		for (ExportWriterFormat sub : next) {
			sub.listFields(fieldKeys);
		}
		return fieldKeys;
	}
}
