/*
 * Mutable holder for the state of one list data export. It carries the entity types involved,
 * selected primary keys, ordering, output formats, selected fields, field permission and sensitive
 * data rules, and the ExcelWriter receiving rows. Most setters return this for chaining, but
 * setSelectFields, setSubMainType, setExcelWriter and setFieldControlRules return void and end a
 * chain. No value is validated or copied; unset fields stay null, false or 0.
 */
package kd.bos.mvc.export;

import java.util.List;
import java.util.Set;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.list.BillList;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.service.metadata.export.ExportWriterFormat;

public class ExportDataContext {

	private String mainEntityDisplayName;
	
	/**
	 * Typed as Object, so callers choose the identifier type of the export log.
	 */
	private Object logId;
	private BillList billList;
	private String fileName;
	private String exptType;
	private BillEntityType mainEntityType;
	private BillEntityType subMainType;
	/**
	 * Stored as passed, so later changes to the caller's list are visible here.
	 */
	private List<Object> allPkIds;
	private String orderby;
	private List<ExportWriterFormat> formats;
	private boolean fillParent; //是否分录也批量读取
	/**
	 * 0 when no template was set.
	 */
	private long templateId; //模板实体导出id

	private String listPageId;
	/**
	 * The shared writer for this export; its flush closes the workbook, so it serves one export
	 * only.
	 */
	private ExcelWriter excelWriter;

	private Set<String> selectFields;

	private FieldControlRules fieldControlRules;

	private SensitiveArgs sensitiveArgs;

	public Set<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(Set<String> selectFields) {
		this.selectFields = selectFields;
	}

	public String getMainEntityDisplayName() {
		return mainEntityDisplayName;
	}

	public ExportDataContext setMainEntityDisplayName(String mainEntityDisplayName) {
		this.mainEntityDisplayName = mainEntityDisplayName;
		return this;
	}

	public Object getLogId() {
		return logId;
	}
	public ExportDataContext setLogId(Object logId) {
		this.logId = logId;
		return this;
	}
	public BillList getBillList() {
		return billList;
	}
	public ExportDataContext setBillList(BillList billList) {
		this.billList = billList;
		return this;
	}
	public String getFileName() {
		return fileName;
	}
	public ExportDataContext setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	public String getExptType() {
		return exptType;
	}
	public ExportDataContext setExptType(String exptType) {
		this.exptType = exptType;
		return this;
	}

	public List<Object> getAllPkIds() {
		return allPkIds;
	}
	public ExportDataContext setAllPkIds(List<Object> allPkIds) {
		this.allPkIds = allPkIds;
		return this;
	}
	public String getOrderby() {
		return orderby;
	}
	public ExportDataContext setOrderby(String orderby) {
		this.orderby = orderby;
		return this;
	}
	public List<ExportWriterFormat> getFormats() {
		return formats;
	}
	public ExportDataContext setFormats(List<ExportWriterFormat> formats) {
		this.formats = formats;
		return this;
	}
	public boolean isFillParent() {
		return fillParent;
	}
	public ExportDataContext setFillParent(boolean fillParent) {
		this.fillParent = fillParent;
		return this;
	}
	public long getTemplateId() {
		return templateId;
	}
	public ExportDataContext setTemplateId(long templateId) {
		this.templateId = templateId;
		return this;
	}

	public BillEntityType getMainEntityType() {
		return mainEntityType;
	}

	public ExportDataContext setMainEntityType(BillEntityType mainEntityType){
		this.mainEntityType = mainEntityType;
		return this;
	}

	public BillEntityType getSubMainType() {
		return subMainType;
	}

	/**
	 * Returns void, unlike most setters, so it cannot be chained.
	 */
	public void setSubMainType(BillEntityType subMainType) {
		this.subMainType = subMainType;
	}

	public String getListPageId() {
		return listPageId;
	}

	public ExportDataContext setListPageId(String listPageId) {
		this.listPageId = listPageId;
		return this;
	}

	public ExcelWriter getExcelWriter() {
		return excelWriter;
	}

	/**
	 * Returns void, so it cannot be chained.
	 */
	public void setExcelWriter(ExcelWriter excelWriter) {
		this.excelWriter = excelWriter;
	}

	public FieldControlRules getFieldControlRules() {
		return fieldControlRules;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
	}

	public SensitiveArgs getSensitiveArgs() {
		return sensitiveArgs;
	}

	public ExportDataContext setSensitiveArgs(SensitiveArgs sensitiveArgs) {
		this.sensitiveArgs = sensitiveArgs;
		return this;
	}


}
