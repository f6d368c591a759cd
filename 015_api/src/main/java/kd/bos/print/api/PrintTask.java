/*
 * A plain serializable bean: each setter stores the given reference and each getter returns it
 * unchanged, with no checks, defaults or copies, so later changes to the caller's pkIds list or
 * workflow map show through the task.
 */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.PrintMetadata;

/**
 * One request to the print service: a template, the form and the bills it prints ("billForm"), or the
 * rows of an open report page ("report").
 */
public class PrintTask implements Serializable {

    /**
     * Fixed so that a task serialized on one side deserializes on the other; changing it makes
     * tasks already serialized fail to read.
     */
    private static final long serialVersionUID = -2841596378210357612L;

    private String formId;

    /**
     * Typed Object, so keys of any type pass through unchecked.
     */
    private List<Object> pkIds;

    private String pageId;

    private String printType;

    private Map<String, Object> workFlowParams;

    /**
     * The template travels with the task and is serializable through Control.
     */
    private PrintMetadata metadata;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }

    public PrintMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrintMetadata metadata) {
        this.metadata = metadata;
    }
}
