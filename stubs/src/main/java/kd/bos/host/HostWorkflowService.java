// The host's workflow service: no workflow engine runs here, so no process has approval records or activities.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.api.IWorkflowService;

public class HostWorkflowService implements IWorkflowService {

    public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> printParam) {
        return new ArrayList<>();
    }

    public Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type) {
        return new ArrayList<>();
    }

    public Map<String, String> getApprovalRecordMeta() {
        return new LinkedHashMap<>();
    }

    public Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
        return new ArrayList<>();
    }
}
