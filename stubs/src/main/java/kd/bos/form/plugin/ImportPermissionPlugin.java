// Stand-in for the platform's import permission plug-in base: an import dialog's action needs the permission item
// its parameters name on the real (else the current) entity, answered from the permission rows; without an item
// there is nothing to check. A refusal goes into the result and is shown.
package kd.bos.form.plugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.dto.ImportPermissionParam;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ImportPermissionPlugin extends AbstractFormPlugin {

    public boolean validatePermission(ImportPermissionParam param) {
        if (StringUtils.isBlank(param.getPermissionItemId())) {
            return true;
        }
        String entity = StringUtils.isNotBlank(param.getRealEntityId()) ? param.getRealEntityId() : param.getCurrentEntityId();
        if (PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), param.getBizAppId(), entity,
            param.getPermissionItemId())) {
            return true;
        }
        param.getResult().setSuccess(false);
        param.getResult().setMessage(String.format("无“%s”的“%s”权限", entity,
            StringUtils.isNotBlank(param.getOperateName()) ? param.getOperateName() : param.getPermissionItemId()));
        return false;
    }

    public void doFailCheckRight(OperationResult result) {
        getView().showErrorNotification(result.getMessage());
    }
}
