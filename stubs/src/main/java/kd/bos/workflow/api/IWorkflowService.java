// Stand-in for the platform's workflow service interface. The host has no workflow engine (kd.bos.host.HostWorkflowService).
package kd.bos.workflow.api;

import java.util.Collection;
import java.util.Map;

public interface IWorkflowService {

    /** The approval records of a bill's processes for printing (one map of print fields per record). */
    Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> printParam);

    /** The approval records of a bill's process activities for printing. */
    Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type);

    /** The approval records of a bill's processes for printing, all of them. */
    default java.util.List<Map<String, String>> getCommentForPrint(String businessKey) {
        return new java.util.ArrayList<>(getPrintCommentWithParam(businessKey, "all", new java.util.HashMap<>()));
    }

    /** The fields of an approval record: key to caption. */
    Map<String, String> getApprovalRecordMeta();

    /** The activities of an entity's processes with their print fields. */
    Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber);
}
