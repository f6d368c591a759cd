/*
 * Describes the approval records of a bill's workflow, named by a form id fixed at construction.
 * The business key and workflow parameters are set afterwards and stay null until then.
 */
package kd.bos.print.core.data.datasource;

import java.util.Map;

/**
 * Approval records of the printed bill's workflow.
 */
public class WorkflowDataSource extends PrtDataSource {
    private final String formId;
    private String businessKey;
    private Map<String, Object> workFlowParams;

    public WorkflowDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType);
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    /**
     * The map reference is stored as given.
     */
    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }
}
