// The host's workflow service: no workflow engine runs here, so no process has approval records or activities.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.api.IWorkflowService;

public class HostWorkflowService implements IWorkflowService {

    public Map<String, String> getApprovalRecordMeta() {
        return new LinkedHashMap<>();
    }

    public Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
        return new ArrayList<>();
    }
}
