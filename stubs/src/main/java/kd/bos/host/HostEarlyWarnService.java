// The host's stand-in for the platform's remote warning engine ("EarlyWarnService"); the engine itself is not
// here. execute records the run when the schedule and its warning object are found; the message field trees are
// built from the data source entity's fields in the metadata.
package kd.bos.host;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.service.earlywarn.EarlyWarnServiceResult;
import kd.bos.service.earlywarn.EarlyWarnServiceResult.Status;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

public class HostEarlyWarnService {

    public EarlyWarnServiceResult execute(String warnScheduleId, String operationType, String logId) {
        WarnScheduleMetadata schedule = WarnScheduleMetaServiceHelper.loadMetaById(warnScheduleId, false);
        if (schedule == null) {
            return new EarlyWarnServiceResult(Status.FAILURE, ResManager.loadKDString("监控方案不存在：", "HostEarlyWarnService_0", "bos-earlywarn") + warnScheduleId);
        }
        String earlyWarnId = schedule.getWarnSchedule().getEarlyWarnId();
        EarlyWarnMetadata earlyWarn = earlyWarnId == null ? null : EarlyWarnMetaServicHelper.loadMetaById(earlyWarnId, false);
        if (earlyWarn == null) {
            return new EarlyWarnServiceResult(Status.FAILURE, ResManager.loadKDString("业务预警对象不存在：", "HostEarlyWarnService_1", "bos-earlywarn") + earlyWarnId);
        }
        HostLog.record("warning engine run " + schedule.getNumber() + " (" + operationType + ", log " + logId + ") on "
            + earlyWarn.getNumber() + ", condition " + schedule.getWarnSchedule().getWarnCondition().getFilterCondition()
            + ", receivers " + schedule.getWarnSchedule().getReceiverTypes());
        return new EarlyWarnServiceResult(Status.SUCCESS, "");
    }

    public String getSingleMessageFieldTree(String earlyWarnId, String dataSourceNumber) {
        return SerializationUtils.toJsonString(fieldTree(dataSourceNumber, false));
    }

    public String getMergeMessageFieldTree(String earlyWarnId, String dataSourceNumber) {
        return SerializationUtils.toJsonString(fieldTree(dataSourceNumber, true));
    }

    /** The data source's fields (a reference with its number and name); a merged message also has the row count. */
    private static TreeNode fieldTree(String entity, boolean merged) {
        TreeNode root = new TreeNode("", entity, Meta.get(entity) == null || Meta.get(entity).getString("name") == null ? entity : Meta.get(entity).getString("name"));
        if (merged) {
            root.addChild(new TreeNode(entity, "count", ResManager.loadKDString("数据条数", "HostEarlyWarnService_2", "bos-earlywarn")));
        }
        for (IDataEntityProperty p : Meta.type(entity).getProperties()) {
            if (p instanceof ICollectionProperty || "id".equals(p.getName())) {
                continue;
            }
            TreeNode field = new TreeNode(entity, p.getName(), p.getName());
            if (p instanceof DynamicComplexProperty) {
                field.addChild(new TreeNode(p.getName(), p.getName() + ".number", "number"));
                field.addChild(new TreeNode(p.getName(), p.getName() + ".name", "name"));
            }
            root.addChild(field);
        }
        return root;
    }
}
