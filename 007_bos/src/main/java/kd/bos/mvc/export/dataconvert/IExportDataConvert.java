/*
 * Contract for writing exported data; get builds the writer for a file type. The Excel writer
 * relies on this call order: initialize; then per batch, beginBatch; per bill, beginBill, nested
 * beginEntryRow and endEntryRow around their convertValue calls, and endBill; then endBatch.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.export.ExportDataContext;

/**
 * 数据引出写入：ExportDataConvert 按单据、分录行逐个字段调用，由它把值写到引出文件
 */
public interface IExportDataConvert {

	/**
	 * Only Excel is supported; any other type, including null, throws a KDBizException whose
	 * localized message names the type.
	 */
	static IExportDataConvert get(ExportFileType exportFileType) {
		if (exportFileType == ExportFileType.Excel) {
			return new ExcelExportDataConvert();
		}
		throw new KDBizException(String.format(
				ResManager.loadKDString("不支持引出为%s。", "IExportDataConvert_0", "bos-export"), exportFileType));
	}

	void initialize(ExportDataContext context);

	boolean beginBatch(DynamicObject[] billObjs, int rowIndex);

	boolean beginBill(DynamicObject billObj);

	void endBill(DynamicObject billObj);

	/**
	 * @return 本批写入的行数
	 */
	int endBatch(DynamicObject[] billObjs);

	/**
	 * In the Excel writer, false means the entry is not in the format and its rows take no sheet
	 * rows.
	 */
	boolean beginEntryRow(IDataEntityType entryType, DynamicObject entryRow);

	void endEntryRow(IDataEntityType entryType, DynamicObject entryRow);

	void convertValue(IDataEntityProperty prop, Object value);

	void writeAttachLink();

	/**
	 * 每批结束时调用
	 */
	void finished();

	Object getExportResult();

	void writeColHeader(int col, String caption, Map<String, Object> propertys);

	void writeValue(int col, Object value, Map<String, Object> propertys);

	boolean isCanExport(String propName);
}
