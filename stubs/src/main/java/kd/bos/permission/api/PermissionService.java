// Stand-in for the platform's permission service interface.
package kd.bos.permission.api;

public interface PermissionService {

    boolean hasViewPermission(long userId, String appId, String entity);

    boolean checkPermission(long userId, String appId, String entity, String permItem);

    FieldControlRules getFieldControlRules(long userId, String appId, String formId);
}
