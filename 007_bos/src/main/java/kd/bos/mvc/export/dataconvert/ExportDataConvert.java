/*
 * Drives the export of batches of bill entities. It obtains a file-type-specific
 * IExportDataConvert lazily, and for each accepted bill it walks the bill's properties (recursing
 * into entry rows), writes an attachment link when the bill has attachments, and closes the bill,
 * all inside beginBatch/endBatch. Fields are filtered by the first export format's field list.
 * Progress goes to ExportProgress when more than two seconds have passed since the last report.
 * setAttachArr must run before export for links to be written, and getExportResult finishes the
 * exporter and returns its result.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.service.metadata.export.ExportWriterFormat;

/// <summary>
/// 数据导出组织转换类
/// 负责实现从读取的数据实体到导出的文件写入操作的转换
/// </summary>
public class ExportDataConvert {

    private ExportDataContext context;
    private ExportFileType exportFileType;
    private IExportDataConvert exporter; 
    private ExportProgress exportProgress;
    private List<List<Map<String, Object>>> attachArr;
    /**
     * Filled by setAttachArr from the "pkId" of the first map in each bill's attachment list;
     * export checks it to decide whether to write a link.
     */
    private Set<Object> existAttachBillIds = new HashSet<Object>();

    // 当前完成数
    private int complete = 0;
    // 总共要完成的数
    private int total = 0;
    private Date lastfeedbackProgress = new Date();
    private static final int FEED_BACK_PROGRESS_TIME_INTERVAL = 2000;

    public ExportDataConvert(ExportDataContext context, ExportFileType exportFileType) {
	this.context = context;
	this.exportFileType = exportFileType;
	// Starts as the count of all primary keys in the context; setTotal can replace it.
	this.total = context.getAllPkIds().size();
    }

    public ExportProgress getExportProgress() {
	return exportProgress;
    }

    public void setExportProgress(ExportProgress exportProgress) {
	this.exportProgress = exportProgress;
    }

    public int getTotal() {
	return total;
    }

    public void setTotal(int total) {
	this.total = total;
    }

    public List<List<Map<String, Object>>> getAttachArr() {
        return attachArr;
    }

    public void setAttachArr(List<List<Map<String, Object>>> attachArr) {
	this.attachArr = attachArr;
	if(attachArr != null) {
	    for(List<Map<String, Object>> billAttach : this.attachArr) {
		// get(0) requires each bill's attachment list to hold at least one map.
		Object pkId = billAttach.get(0).get("pkId");
		if(pkId != null) {
		    existAttachBillIds.add(pkId);
		}
	    }
	}
    }

    public IExportDataConvert getExportDataConvert() {
	// Created and initialized with the context on the first call only; later calls return the same
	// exporter.
	if (exporter == null) {
	    exporter = IExportDataConvert.get(exportFileType);
	    exporter.initialize(context);
	}
	return exporter;
    }

    /// <summary>
    /// 导出文件流
    /// </summary>
    /// <param name="billObjs">数据</param>
    /// <param name="rowIndex">开始行</param>
    /// <returns>下一行数据对应的行号</returns>
    public int export(DynamicObject[] billObjs, int rowIndex) {
	IExportDataConvert exporter = getExportDataConvert();
	int rowCount = 0;
	// When beginBatch refuses the batch, nothing is written and 0 is returned.
	if (exporter.beginBatch(billObjs, rowIndex)) {
	    for (DynamicObject billObj : billObjs) {
		if (exporter.beginBill(billObj)) {
		    exportDataEntity(exporter, billObj);
		    if(existAttachBillIds.contains(billObj.getPkValue())) {//存在附件的时候才导出
		        exporter.writeAttachLink();
		    }
		    exporter.endBill(billObj);
		}
		//优化内存占用，手动解引用
		billObj = null;
		// Counted even when beginBill refused the bill, so progress reflects bills visited.
		complete++;
		//反馈进度,间隔一定时间
		Date currTime = new Date();
		//已经过两秒
		if(Long.compare(currTime.getTime() - lastfeedbackProgress.getTime(), FEED_BACK_PROGRESS_TIME_INTERVAL) > 0) {
		    // Requires setExportProgress to have been called before export.
		    getExportProgress().feedbackProgress(total, complete);
		    lastfeedbackProgress = currTime;
		}
		
	    }

	    rowCount = exporter.endBatch(billObjs);

	}
	return rowCount;
    }

    /**
     * 数据转换功能入口
     */
    private void exportDataEntity(IExportDataConvert exporter, DynamicObject dataEntity) {
	IDataEntityType dt = dataEntity.getDataEntityType();
	// Read from the first format only, and rebuilt on every call, including each recursive call
	// for entry rows.
	List<String> selectFields = context.getFormats().get(0).listFields(new ArrayList<String>());
	for (IDataEntityProperty prop : dt.getProperties()) {
	    // 根据导出字段列表过滤
	    if (!(prop instanceof EntryProp) && !selectFields.contains(buildPropName(dt, prop))) {
		continue;
	    }
	    //如果是主表主键不导出
	    if(prop instanceof PKFieldProp && ((PKFieldProp)prop).isRefId()) {
	    	continue;
	    }

	    // Large text passes a map holding the value and its companion "_tag" property, e.g. keys
	    // "remark" and "remark_tag".
	    if (prop instanceof LargeTextProp) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(prop.getName(), prop.getValueFast(dataEntity));
		values.put(prop.getName() + "_tag", prop.getParent().getProperties()
			.get(prop.getName() + "_tag").getValueFast(dataEntity));
		exporter.convertValue(prop, values);
	    } else if (prop instanceof ISimpleProperty) {
		exporter.convertValue(prop, prop.getValueFast(dataEntity));
	    } else if (prop instanceof IComplexProperty) {
		exporter.convertValue(prop, prop.getValueFast(dataEntity));
	    } else if (prop instanceof DynamicLocaleProperty) {
		continue;
	    } else if (prop instanceof MulBasedataProp) {
		exporter.convertValue(prop, prop.getValueFast(dataEntity));
	    } else if (prop instanceof ICollectionProperty) {
		DynamicObjectCollection entryRows = (DynamicObjectCollection) prop.getValueFast(dataEntity);
		IDataEntityType entryType = ((ICollectionProperty) prop).getItemType();

		for (DynamicObject entryRow : entryRows) {
		    // A row refused by beginEntryRow is skipped along with its endEntryRow call.
		    if (exporter.beginEntryRow(entryType, entryRow)) {
			exportDataEntity(exporter, entryRow);
			exporter.endEntryRow(entryType, entryRow);
		    }
		}
	    }
	}
    }

    /**
     * Only "id" and "pid" on entry types are qualified with the entry name, e.g. "entryentity.id";
     * every other property keeps its plain name.
     */
    private Object buildPropName(IDataEntityType dt, IDataEntityProperty prop) {
	String propName = prop.getName();
	if ((!"id".equals(propName) && !"pid".equals(propName)) || !(dt instanceof EntryType)) {
	    return prop.getName();
	}

	return dt.getName() + "." + prop.getName();
    }

    public Object getExportResult() {
	IExportDataConvert exporter = getExportDataConvert();
	// finished is called before the result is read.
	exporter.finished();
	return exporter.getExportResult();
    }

}
