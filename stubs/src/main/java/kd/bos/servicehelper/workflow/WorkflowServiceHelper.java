// Stand-in for the platform's workflow service helper: the print-time calls, through the workflow service.
package kd.bos.servicehelper.workflow;

import java.util.Collection;
import java.util.Map;

import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

public class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    /** The approval records of a bill for printing ("all" or a kind, with order and include options). */
    public static Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> printParam) {
        return ServiceFactory.getService(IWorkflowService.class).getPrintCommentWithParam(businessKey, type, printParam);
    }
}
