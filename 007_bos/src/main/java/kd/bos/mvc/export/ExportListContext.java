/*
 * Holds the settings of one list export, which the caller fills in and the export reads back. The
 * getters return the stored references as they are, not copies. Setters return this for chaining,
 * except setFieldControlRules, which returns nothing and so must be called as a separate
 * statement.
 */
package kd.bos.mvc.export;

import java.util.List;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.list.BillList;
import kd.bos.permission.api.FieldControlRules;

/**
 * 按列表引出的参数容器，多数设置方法返回自身以便链式调用
 */
public class ExportListContext {

	private Object logId;
	private String fileName;
	private int billDataCount;
	private String mainEntityDisplayName;
	/**
	 * The list and entity type are stored independently; nothing here checks that they belong
	 * together.
	 */
	private BillList billList;
	private MainEntityType listEntityType;
	/**
	 * Kept by reference, so later changes the caller makes to this set are seen through
	 * getZeroShow.
	 */
	private Set<String> zeroShow;
	/**
	 * Kept by reference like the other collections; null until set.
	 */
	private List<KeyValue> fieldCaptions;
	/** 为空表示引出全部数据 */
	private List<ListField> listFields;
	/** 旧的构造方式不设置选中行，默认为空集合 */
	private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private String exptType;
	private String listPageId;
	/**
	 * Sensitive-field arguments and field control rules are carried through unchanged; this class
	 * never reads them.
	 */
	private SensitiveArgs sensitiveArgs;
	private FieldControlRules fieldControlRules;

	public Object getLogId() {
		return logId;
	}

	public ExportListContext setLogId(Object logId) {
		this.logId = logId;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public ExportListContext setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public int getBillDataCount() {
		return billDataCount;
	}

	/**
	 * No range check is made, so a negative count is stored as given; the count defaults to 0
	 * until set.
	 */
	public ExportListContext setBillDataCount(int billDataCount) {
		this.billDataCount = billDataCount;
		return this;
	}

	public String getMainEntityDisplayName() {
		return mainEntityDisplayName;
	}

	public ExportListContext setMainEntityDisplayName(String mainEntityDisplayName) {
		this.mainEntityDisplayName = mainEntityDisplayName;
		return this;
	}

	public BillList getBillList() {
		return billList;
	}

	public ExportListContext setBillList(BillList billList) {
		this.billList = billList;
		return this;
	}

	public MainEntityType getListEntityType() {
		return listEntityType;
	}

	public ExportListContext setListEntityType(MainEntityType listEntityType) {
		this.listEntityType = listEntityType;
		return this;
	}

	public Set<String> getZeroShow() {
		return zeroShow;
	}

	public ExportListContext setZeroShow(Set<String> zeroShow) {
		this.zeroShow = zeroShow;
		return this;
	}

	public List<KeyValue> getFieldCaptions() {
		return fieldCaptions;
	}

	public ExportListContext setFieldCaptions(List<KeyValue> fieldCaptions) {
		this.fieldCaptions = fieldCaptions;
		return this;
	}

	public List<ListField> getListFields() {
		return listFields;
	}

	public ExportListContext setListFields(List<ListField> listFields) {
		this.listFields = listFields;
		return this;
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	/**
	 * Passing null replaces the empty default, after which getSelectedRows returns null.
	 */
	public ExportListContext setSelectedRows(ListSelectedRowCollection selectedRows) {
		this.selectedRows = selectedRows;
		return this;
	}

	public String getExptType() {
		return exptType;
	}

	public ExportListContext setExptType(String exptType) {
		this.exptType = exptType;
		return this;
	}

	public String getListPageId() {
		return listPageId;
	}

	public ExportListContext setListPageId(String listPageId) {
		this.listPageId = listPageId;
		return this;
	}

	public SensitiveArgs getSensitiveArgs() {
		return sensitiveArgs;
	}

	public ExportListContext setSensitiveArgs(SensitiveArgs sensitiveArgs) {
		this.sensitiveArgs = sensitiveArgs;
		return this;
	}

	public FieldControlRules getFieldControlRules() {
		return fieldControlRules;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
	}
}
