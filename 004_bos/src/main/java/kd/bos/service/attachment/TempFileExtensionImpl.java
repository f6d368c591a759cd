/*
 * Guards temporary file access: checkAsId looks up a cached check record for the file id, first
 * under the attachment prefix and then under the print prefix. It throws a KDException when the
 * current user fails the matching permission check, and returns the id unchanged otherwise. The
 * attachment path reads cached JSON describing the referencing entity, and it checks entity
 * permissions only when temp file permission checking is switched on. The print path compares the
 * cached user with the current user and may then check a form permission. checkFile optionally
 * runs byte content through spreadsheet security verification.
 */
package kd.bos.service.attachment;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.tempfile.TempFileExtension;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.util.ExcelHelper;
import kd.bos.web.DispatchServiceHelper;

public class TempFileExtensionImpl implements TempFileExtension {

    private static Log log = LogFactory.getLog(TempFileExtensionImpl.class);

    /**
     * Both prefixes key the same distributed cache, each followed by the temp file id.
     */
    private static final String PRINT_CHECKID = "PrintCheckId:";
    private static final String ATTATCHMENT_CHECKID = "TempFileCheckId:";

    public String checkAsId(String id, boolean isCheck) {
        // When isCheck is false, nothing is looked up and the id is returned at once.
        if (isCheck) {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            //先校验附件获取是否合法
            String value = (String) cache.get(ATTATCHMENT_CHECKID + id);
            Map<String, Object> refEntitiyMap = null;
            if (StringUtils.isNotBlank(value)) {
                // Only a non-blank cached value is parsed; a missing entry leaves the map null.
                refEntitiyMap = SerializationUtils.fromJsonString(value, Map.class);
            }
            // A null or empty map sends control to the print branch instead.
            if (StringUtils.isNotBlank(refEntitiyMap) && refEntitiyMap.size() != 0) {
                //附件获取合法，开启临时文件权限校验时校验单据表单权限
                if (checkTempFilePermission()) {
                    List<Map<String, Object>> refEntityList = new ArrayList(1);
                    refEntityList.add(refEntitiyMap);
                    if (!hasPermission(refEntityList)) {
                        throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!", "TempFileCheckServiceImpl_0", "bos-mservice-form", new Object[0])), new Object[0]);
                    }
                }
            } else {
                //直接校验打印服务进行校验
                value = (String) cache.get(PRINT_CHECKID + id);
                if (!hasPermission(value)) {
                    throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!", "TempFileCheckServiceImpl_0", "bos-mservice-form", new Object[0])), new Object[0]);
                }
            }
        }
        return id;
    }

    /**
     * Access is granted as soon as any one referenced entity allows it. An empty list grants
     * access, and so does user id "-1".
     */
    protected Boolean hasPermission(List<Map<String, Object>> refEntityList) {
        String curUserId = RequestContext.get().getUserId();
        log.info("curUserId : " + curUserId + " ; attRefEntityKeyList : " + SerializationUtils.toJsonString(refEntityList));
        //用户ID为-1时直接有权限
        if ("-1".equals(curUserId)) {
            return true;
        }
        //附件服务，没有关联实体时，有权限
        Boolean hasPermission = Boolean.FALSE;
        if (refEntityList.size() == 0) {
            hasPermission = Boolean.TRUE;
        }

        for (Map<String, Object> entity : refEntityList) {
            // Any exception for one entity, such as a non-numeric user id or a failing permission
            // call, skips that entity, so it counts as no permission rather than failing the
            // request.
            try {
                String entityNum = (String) entity.get("entityNum");
                String appId = (String) entity.get("appId");
                // With an app id, a fixed specific permission item is checked for the entity in
                // that app; without one, plain view permission on the entity number is checked.
                if (StringUtils.isNotBlank(appId)) {
                    //有应用ID时校验指定权限项
                    if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(curUserId), appId, entityNum, "47150e89000000ac")) {
                        hasPermission = Boolean.TRUE;
                        break;
                    }
                } else {
                    if (PermissionServiceHelper.hasViewPermission(Long.parseLong(curUserId), entityNum)) {
                        hasPermission = Boolean.TRUE;
                        break;
                    }
                }
            } catch (Exception e) {
                //校验异常时跳过该实体
            }
        }
        log.info("hasPermission : " + hasPermission + " ; curUserId : " + curUserId);
        return hasPermission;
    }

    /**
     * 打开配置开关后，校验文件格式
     */
    public byte[] checkFile(byte[] bytes, String fileName) {
        boolean checkFile = Boolean.parseBoolean(System.getProperty("check.file.security", "false"));
        if (!checkFile) {
            return bytes;
        }
        // The bytes are wrapped for the verifier and read back into a new array; on IOException
        // the original bytes are returned unverified.
        InputStream in = new ByteArrayInputStream(bytes);
        InputStream checkInputStream = ExcelHelper.excelSecurityVerification(in, fileName);
        try {
            return ByteStreams.toByteArray(checkInputStream);
        } catch (IOException e) {
            log.error("ByteStreams.toByteArray IOException : " + e);
            return bytes;
        }
    }


    /**
     * Blank content, meaning no cached print record, grants access. Otherwise content is JSON
     * carrying userId and optional formId and appId, or else a bare user id that must equal the
     * current user, ignoring case.
     */
    private Boolean hasPermission(String content) {
        if (StringUtils.isBlank(content)) {
            return Boolean.TRUE;
        }
        Map config = null;
        String curUserId = RequestContext.get().getUserId();
        try {
            config = SerializationUtils.fromJsonString(content, Map.class);
        } catch (Exception e) {
            //兼容content直接为用户ID的情况
            log.error("验签转换Map失败,可能是只有用户id。", e);
            if (!StringUtils.equalsIgnoreCase(curUserId, content)) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        // A missing userId becomes the string "null" here before the comparison.
        String userId = String.valueOf(config.get("userId"));
        if (!StringUtils.equalsIgnoreCase(curUserId, userId)) {
            return Boolean.FALSE;
        }

        // The attachment service is reached through the BOS dispatch helper and its answer is read
        // as a boolean text; anything other than "true" turns the form check off.
        boolean checkTempFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(), "checkTempFilePermission")));
        //不进行权限校验
        if (!checkTempFilePermission) {
            return true;
        }

        //进行权限校验
        Boolean hasPermission = Boolean.TRUE;
        Object formIdObj = config.get("formId");
        Object appIdObj = config.get("appId");
        // Without formId, matching the user alone is enough.
        if (formIdObj != null) {
            //对业务单据进行权限校验
            String formId = (String) formIdObj;
            String appId = null;
            if (appIdObj == null) {
                // When the record has no appId, it is derived from the form number.
                appId = BizAppServiceHelp.getAppIdByFormNum(formId);
            } else {
                appId = (String) appIdObj;
            }
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            // The user from the record, already known to equal the current user, is checked
            // against a fixed permission item on the form.
            hasPermission = permissionService.checkPermission(Long.parseLong(userId), appId, (String) formIdObj, "4730fc9e000000ac");
        }
        return hasPermission;
    }

    private boolean checkTempFilePermission() {
        // Used only by the attachment branch of checkAsId; the print branch asks through the
        // dispatch helper instead.
        IAttachmentService service = new AttachmentServiceImpl();
        return service.checkTempFilePermission();
    }
}
