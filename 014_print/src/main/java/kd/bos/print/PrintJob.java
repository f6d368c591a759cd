package kd.bos.print;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One print of an old-style template: the page and form it comes from, the template, the bills
 * (billIds, or the single billId), the cloud printer it goes to and its name.
 */
public class PrintJob implements Serializable {

    private static final long serialVersionUID = -6415339258476240310L;

    private String pageId;

    private String formId;

    private Object templateId;

    private Object printerId;

    private Object billId;

    private List<Object> billIds;

    private String name;

    private Map<String, Object> workFlowParams;

    private boolean sample;

    /** Rows prepared by the caller (a list page's rows); not serialized, a job sent elsewhere reads its bills again. */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false, deserialize = false)
    private transient com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider dataProvider;

    public PrintJob() {
    }

    public PrintJob(String pageId, String formId) {
        this.pageId = pageId;
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Object templateId) {
        this.templateId = templateId;
    }

    public Object getPrinterId() {
        return printerId;
    }

    public void setPrinterId(Object printerId) {
        this.printerId = printerId;
    }

    public Object getBillId() {
        return billId;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public List<Object> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Object> billIds) {
        this.billIds = billIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }

    /**
     * A sample job prints a template without a form behind it.
     */
    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    /** The data provider that gives this job's rows, or null when the bills are read by their ids. */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false, deserialize = false)
    public com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider getDataProvider() {
        return dataProvider;
    }

    @com.alibaba.fastjson.annotation.JSONField(serialize = false, deserialize = false)
    public void setDataProvider(com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }
}
