// Stand-in for the platform's operation service: runs an entity's operation by key on rows, as a user's click
// would, and answers with its result. The kind comes from the entity's metadata ("operations": {key: kind}); a
// key the metadata does not declare is its own kind. A "save" stores the rows with their entries; another kind
// is not run here and fails.
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostLog;
import kd.bos.host.Meta;
import kd.bos.host.Orm;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
        OperateOption option) {
        JSONObject m = Meta.get(entityNumber);
        JSONObject ops = m == null ? null : m.getJSONObject("operations");
        String kind = ops != null && ops.containsKey(operationKey) ? ops.getString(operationKey) : operationKey;
        OperationResult result = new OperationResult(true);
        if (!"save".equals(kind)) {
            result.setSuccess(false);
            result.setMessage("operation " + operationKey + " (" + kind + ") of " + entityNumber + " is not run here");
            return result;
        }
        Object[] pks = Orm.save(dataEntities);
        HostLog.record("operation " + operationKey + " on " + entityNumber + " saved " + java.util.Arrays.toString(pks));
        return result;
    }
}
