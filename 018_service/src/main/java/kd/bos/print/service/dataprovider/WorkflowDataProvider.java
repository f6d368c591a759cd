/*
 * Loads approval data for workflow print sources. Both entry points read the business key and the
 * print parameters from the data source, call the workflow service and wrap the returned string
 * maps as DataRowSets of TextFields. An approval line gives one row set per returned map. Approval
 * activities are merged into a single row set whose keys are prefixed by each activity's business
 * key. Service errors are logged and give an empty list.
 */
package kd.bos.print.service.dataprovider;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 打印数据源 之 工作流数据处理
 */
public class WorkflowDataProvider {

    private static final Log log = LogFactory.getLog(WorkflowDataProvider.class);

    /**
     * 获取wf数据源 之 审批路线
     */
    static List<DataRowSet> getWorkflowApproveLine(WorkflowDataSource dataSource) {
        // A blank business key returns an immutable empty list without calling the service.
        String businessKey = dataSource.getBusinessKey();
        if (StringUtils.isBlank(businessKey)) {
            return Collections.emptyList();
        }
        List<DataRowSet> dataRowSets = new ArrayList<>();

        // 从数据源工作流参数中解析审批路线类型、排序方式等（示例：@approveline = approveagree, @ordertype = asc）
        String type = "all";
        String orderType = "default";
        boolean includeSubmit = false;
        boolean includeImage = true;
        Map<String, Object> wfParams = dataSource.getWorkFlowParams();
        if (wfParams != null && !wfParams.isEmpty()) {
            if (StringUtils.isNotBlank(wfParams.get("approveline"))) {
                type = wfParams.get("approveline").toString();
            }
            if (StringUtils.isNotBlank(wfParams.get("ordertype"))) {
                orderType = wfParams.get("ordertype").toString();
            }
            Object temp = wfParams.get("includesubmit");
            if (temp != null) {
                // Only the text "true", in any case, gives true; a value like "yes" gives false.
                includeSubmit = Boolean.parseBoolean(String.valueOf(temp));
            }
            Object value = wfParams.get("includeimage");
            if (value != null) {
                includeImage = Boolean.parseBoolean(String.valueOf(value));
            }
        }
        try {
            // Map keys are the names the workflow call reads; ordertype, includesubmit and
            // includeimage are passed under other keys.
            Map<String,Object> printParam = new HashMap<>(3);
            printParam.put("order", orderType);
            printParam.put("includeUserTask", includeSubmit);
            printParam.put("includeSSCImageUpload", includeImage);

            StringBuilder requestParams = new StringBuilder();
            // Built only for the log messages below.
            requestParams.append(ResManager.loadKDString("请求参数：【businessKey:","WorkflowDataProvider_0","bos-print-service"))
                    .append(businessKey).append(",type:").append(type)
                    .append(",printParam:").append(JSON.toJSONString(printParam)).append('】');
            Collection<Map<String, String>> wfDatas = getWFService().getPrintCommentWithParam(businessKey, type,printParam);
            if (wfDatas != null) {
                log.info(new StringBuilder("新打印获取审批路线数据：").append(requestParams.toString()).append("---返回结果:")
                        .append(JSON.toJSONString(wfDatas)).toString());
                dataRowSets = lineNodesToDataRowSets(wfDatas);
            } else {
                log.info(new StringBuilder("新打印获取审批路线数据：").append(requestParams.toString()).append("---返回结果为空").toString());
            }
        } catch (Exception e) {
            // dataRowSets is replaced only after a successful conversion, so an error leaves it
            // empty.
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey , e);
        }
        return dataRowSets;
    }

    /**
     * 获取wf数据源 之 审批环节
     */
    static List<DataRowSet> getWorkflowApproveActivity(WorkflowDataSource dataSource) {
        String businessKey = dataSource.getBusinessKey();
        if (StringUtils.isBlank(businessKey)) {
            return Collections.emptyList();
        }
        List<DataRowSet> dataRowSets = new ArrayList<>();
        try {
            // 从数据源工作流参数 singleactivity 中解析审批环节类型
            String type = "lastedConsent";
            Map<String, Object> wfParams = dataSource.getWorkFlowParams();
            if (wfParams != null && !wfParams.isEmpty()) {
                if (StringUtils.isNotBlank(wfParams.get("singleactivity"))) {
                    type = wfParams.get("singleactivity").toString();
                }
            }
            Collection<Map<String, String>> wfDatas = getWFService().getCommentForPrintByType(businessKey, type);
            // A null or empty answer gives an empty list; otherwise all activities become exactly
            // one row set.
            if (wfDatas != null && wfDatas.size() > 0) {
                log.info("新打印：获取审批节点结果为：" + wfDatas);
                dataRowSets.add(activeNodesToRowSet(wfDatas));
            } else {
                log.info("新打印：获取审批节点结果为：空");
            }
        } catch (Exception e) {
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey , e);
        }
        return dataRowSets;
    }

    /**
     * 审批环节结果对象封装
     */
    private static DataRowSet activeNodesToRowSet(Collection<Map<String, String>> wfDatas) {
        DataRowSet rowSet = new DataRowSet();
        TextField textField;
        for (Map<String, String> activity : wfDatas) {
            String bizKey = activity.get("bizIdentifyKey");
            for (Map.Entry<String, String> entry : activity.entrySet()) {
                // Example: bizIdentifyKey "Audit" with entry key "Assignee" gives the field key
                // "audit.assignee".
                String fieldKey = bizKey.toLowerCase() + "." + entry.getKey().toLowerCase();
                //替换工作流更换实体对象的变量名称
                if (fieldKey.contains("resultname")) {
                    textField = new TextField(ResManager.loadKDString("同意","WorkflowDataProvider_1","bos-print-service"));
                    rowSet.add(fieldKey, textField);
                    continue;
                }
                Field oldField = rowSet.getField(fieldKey);
                // 是否有值，缺少值时取到nullfield，判断需特殊处理
                if (oldField instanceof NullField || (oldField instanceof TextField && StringUtils.isBlank(oldField.getValue()))) {
                    textField = new TextField(entry.getValue());
                    rowSet.add(fieldKey, textField);
                // 处理人、意见等字段重复时以逗号拼接
                } else if (fieldKey.contains("assignee") || fieldKey.contains("message") || fieldKey.contains("usernameformatter")) {
                    String newValue = oldField.getValue() + "," + entry.getValue();
                    textField = new TextField(newValue);
                    rowSet.add(fieldKey, textField);
                } else {
                    log.info("activeNodesToRowSet:" + fieldKey + "=" + entry.getValue());
                }
            }
        }
        return rowSet;
    }
    /**
     * 审批线路结果封装
     */
    private static List<DataRowSet> lineNodesToDataRowSets(Collection<Map<String, String>> wfDatas) {
        List<DataRowSet> dataRowSets = new ArrayList<>(10);
        DataRowSet rowSet;
        for (Map<String, String> wfData : wfDatas) {
            rowSet = new DataRowSet();
            for (Map.Entry<String, String> entry : wfData.entrySet()) {
                rowSet.add(entry.getKey(), new TextField(entry.getValue()));
            }
            dataRowSets.add(rowSet);
        }
        return dataRowSets;
    }

    /**
     * Looked up on every call rather than kept in a field.
     */
    private static IWorkflowService getWFService() {
        return ServiceFactory.getService(IWorkflowService.class);
    }
}
