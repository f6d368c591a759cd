/*
 * Decides whether the current user may read or upload an attachment. The read check finds the
 * business entities that reference a file path and builds a list of maps holding entityNum, appId
 * and optional permItem. It passes that list to hasEntityPermission, which grants access as soon
 * as any entry passes a permission service check. The upload check builds a single entry from an
 * app and form id instead. Both checks return without checking when the attachment service reports
 * file-permission checking is off.
 */
package kd.bos.web.actions.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.AttachmentAction;

public class FilePremissionUtil {
   
    private static Log log = LogFactory.getLog(FilePremissionUtil.class);
    
    /**
     * A missing path, appId or fId is read as "". A blank path skips every check and returns "".
     * Otherwise the method returns the path, with repeated slashes collapsed on the normal branch,
     * or throws KDException when no entry grants access.
     */
    public static String checkFilePremission(Map<String, Object> param) throws UnsupportedEncodingException {
        String path = param.get("path") !=null ? (String) param.get("path") : "";
        String appId = param.get("appId") != null ? (String) param.get("appId"):"";
        String fId = param.get("fId") != null ? (String) param.get("fId"):"";
        if (StringUtils.isNotBlank(path)) {

            String pathOrId = path;
            // A second lookup key is the original path with every "/" removed: "/abc/def" becomes
            // "abcdef". Queries match either form.
            pathOrId = pathOrId.replace("/", "");
            List<Map<String, Object>> refEntityList = new ArrayList<Map<String, Object>>(10);
            // Temp-file download links are checked against a reference record stored in the shared
            // cache under "TempFileCheckId:" plus the id, not against attachment tables.
            if (path.contains("tempfile/download.do?configKey")){
                boolean checkTempFilePermission =Boolean.parseBoolean(String.valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(), "checkTempFilePermission")));
                if (!checkTempFilePermission){
                    // With checking switched off the path is returned untouched.
                    return path;
                }
                DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
                // Takes the text between the first and any second "id="; "...&id=42" gives "42".
                // The path must contain "id=" here.
                String tempFileId=path.split("id=")[1];
                String checkIdValue=(String)cache.get("TempFileCheckId:"+tempFileId);
                if (StringUtils.isNotBlank(checkIdValue)){
                    // The cached JSON map supplies the entity reference, and may carry its own
                    // permItem. The request's appId is written over any appId it holds.
                    Map<String, Object> refEntitiyMap = SerializationUtils.fromJsonString(checkIdValue,Map.class);
                    refEntitiyMap.put("appId",appId);
                    refEntityList.add(refEntitiyMap);
                }
            }else {
                boolean checkFilePermission = Boolean.parseBoolean(String
                        .valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(),
                        "checkFilePermission")));
                if (!checkFilePermission){
                    return path;
                }
                while(path.contains("//")){
                    // Loops because one pass of replaceAll on "///" yields "//". Repeating reduces
                    // any run of slashes to one.
                    path=path.replaceAll("//", "/");
                }
                // An explicit fId is taken as the entity number directly, with no lookup.
                if (StringUtils.isNotBlank(fId)){
                    Map<String, Object> refEntitiyMap = new HashMap<String, Object>(2);
                    refEntitiyMap.put("entityNum", fId);
                    refEntitiyMap.put("appId", appId);
                    refEntityList.add(refEntitiyMap);
                }else {

                    String urlFiledName = "ffileid";
                    // Both sources below add to the same list. bos_attachment rows whose ffileid
                    // equals either key each contribute their FBillType as an entity.
                    QFilter filters[] = {new QFilter(urlFiledName, "=", path).or(new QFilter(urlFiledName, "=", pathOrId))};
                    String selectFields = "FID,FBillType,"+ urlFiledName;
                    DynamicObject[] attachments = BusinessDataServiceHelper.load("bos_attachment", selectFields, filters);// 只需取出引用类型即可
                    for (DynamicObject attachmentpanel : attachments) {
                        Map<String, Object> refEntitiyMap = new HashMap<String, Object>(2);
                        refEntitiyMap.put("entityNum", attachmentpanel.getString("FBillType"));
                        refEntitiyMap.put("appId", appId);
                        refEntityList.add(refEntitiyMap);
                    }

                    urlFiledName = "url";
                    filters = new QFilter[]{
                            new QFilter(urlFiledName, "=", path).or(new QFilter(urlFiledName, "=", pathOrId))};
                    // Attachment-field records in bd_attachment whose url matches either key
                    // contribute every refEntityKey from their reference list.
                    Map<Object, DynamicObject> attachmentFieldMap = BusinessDataServiceHelper.loadFromCache("bd_attachment", filters);// 需要取出所有字段
                    for (Iterator<Map.Entry<Object, DynamicObject>> it = attachmentFieldMap.entrySet().iterator(); it
                            .hasNext();) {
                        Map.Entry<Object, DynamicObject> entry = it.next();
                        DynamicObject attachmentField = entry.getValue();
                        List<Map> refMapList = AttachmentFieldServiceHelper.getAttachmentRefList(attachmentField.getPkValue());
                        for (Map map : refMapList) {
                            Map<String, Object> refEntitiyMap = new HashMap<String, Object>(2);
                            refEntitiyMap.put("entityNum", map.get("refEntityKey"));
                            refEntitiyMap.put("appId", appId);
                            refEntityList.add(refEntitiyMap);
                        }
                    }
                }

            }
            // If no entities were found the list is empty, which hasEntityPermission treats as
            // granted.
            boolean hasPermission = hasEntityPermission(refEntityList);
            if (!hasPermission) {
                throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions", new Object[0])));
            }
        }
        
        return path;
        
    }
    /**
     * Returns true for user id "-1" or an empty list. Only the first entry decides the permission
     * item and the extra app lookups. The method appends entries to the caller's list, so the list
     * is changed after the call.
     */
    public static Boolean hasEntityPermission(List<Map<String, Object>> refEntityList) {

        // 获取当前用户，用户ID为-1时直接放行
        String curUserId = RequestContext.get().getUserId();

        log.info("curUserId : " + curUserId + " ; attRefEntityKeyList : " + SerializationUtils.toJsonString(refEntityList));
        if ("-1".equals(curUserId)) {
            return true;
        }
        Boolean hasPermission = false;

        if (refEntityList.size() == 0) {
            hasPermission = true;
            return hasPermission;
        }
        String formId = (String) refEntityList.get(0).get("entityNum");
        String permItem = "47150e89000000ac";// 默认权限项，可由引用信息中的permItem覆盖
        // The default item is kept unless the first entry carries a String permItem.
        Object permItemObj = refEntityList.get(0).get("permItem");
        if (permItemObj instanceof String) {
            permItem = (String) permItemObj;
        }
                
        // Only a blank String permItem on the first entry reaches here, and it grants access at
        // once.
        if (StringUtils.isBlank(permItem)) {
            return true;
        }
        // Writing the item back makes the first entry get checked with the same item as the app
        // entries appended below.
        refEntityList.get(0).put("permItem", permItem);
        

        // Looks up which apps the first entry's form is assigned to for permission purposes.
        QFilter[] filters = {new QFilter("bizobj.number", "=", formId)};
        DynamicObject[] apps = BusinessDataServiceHelper.load("perm_bizobjapp", "bizapp", filters);

        // 若配置了实体的权限隶属应用，则需额外夹带检测
        if (!(apps == null || apps.length <= 0 || apps[0].get("bizapp.number") == null)) {
            for (DynamicObject app : apps) {
                Map<String, Object> refEntitiyMap = new HashMap<String, Object>(2);
                refEntitiyMap.put("entityNum", formId);
                refEntitiyMap.put("appId", app.getString("bizapp.number"));
                if (StringUtils.isNotBlank(permItem)) {
                    refEntitiyMap.put("permItem", permItem);
                }
                refEntityList.add(refEntitiyMap);
            }
        }

        log.info("begin check --- curUserId : " + curUserId + " ; checkEntityKeyList : " + SerializationUtils.toJsonString(refEntityList));
        // Entries without a String permItem, such as later entries built by checkFilePremission,
        // use the default item.
        for (Map<String, Object> entity  : refEntityList){
            String permItemCheck = "47150e89000000ac";// 默认权限项，可由引用信息中的permItem覆盖
            Object permItemCheckObj = entity.get("permItem");
            if (permItemCheckObj instanceof String) {
                permItemCheck = (String) permItemCheckObj;
            }
            try {
                String entityNum = (String) entity.get("entityNum");
                String appId = (String) entity.get("appId");
                // An entry with an appId is checked for that specific permission item in that app.
                // An entry without one only needs view permission on the entity.
                if(StringUtils.isNotBlank(appId)) {

                    if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(curUserId), appId, entityNum, permItemCheck)) {
                        hasPermission = true;
                        // The first granting entry ends the loop; one pass anywhere is enough.
                        break;
                    }
                } else {
                    if (PermissionServiceHelper.hasViewPermission(Long.parseLong(curUserId), entityNum)) {
                        hasPermission = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure, including a user id that Long.parseLong rejects, skips that entry.
                // The entry is never counted as a grant.
                continue;
            }
        }
        log.info("hasPermission : " + hasPermission + " ; curUserId : " + curUserId);
        return hasPermission;
    }
    public static Boolean checkUploadPermission(HttpServletRequest request, HttpServletResponse response) throws IOException {

    	// Blank appId and fId make the full overload read both from request parameters.
    	return checkUploadPermission(request,response,"","");
    }
    /**
     * Returns true when checking is switched off or the user may act on the form. Returns false
     * after writing an error message to the response.
     */
    public static Boolean checkUploadPermission(HttpServletRequest request, HttpServletResponse response,String appId ,String fId) throws IOException {
    	boolean checkFilePermission = Boolean.parseBoolean(String
                .valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(),
                "checkFilePermission")));
        if (!checkFilePermission){
        	return true;
        }
    	
    	List<Map<String, Object>> refEntityList = new ArrayList<Map<String, Object>>();
    	
    	// Request parameters are read only when both arguments are blank. If only one is passed,
    	// the other stays blank and the upload is refused below.
    	if(StringUtils.isBlank(appId)&&StringUtils.isBlank(fId)) {
    		appId = request.getParameter("appId");
            fId = request.getParameter("fId");
    	}

        if(StringUtils.isBlank(appId)||StringUtils.isBlank(fId)) {
        	
			log.info("kd.bos.web.actions.utils.FilePremissionUtil.checkUploadPremission --- APPId = "+appId+" --- ,fId = "+fId);
        	AttachmentAction.writeErrorMessage(response, ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions", new Object[0]));
            return false;
        } else {
            // The form id is turned into its entity type id through the form configuration before
            // the check.
            fId = FormMetadataCache.getFormConfig(fId).getEntityTypeId();
            Map<String, Object> param = new HashMap<>();
            param.put("appId",appId);
            param.put("entityNum",fId);
            // Uploads are checked against this item rather than the default read item. It is set
            // on the first entry, so hasEntityPermission keeps it.
            param.put("permItem","4715a0df000000ac");
            refEntityList.add(param);
            Boolean hasEntityPermission = hasEntityPermission(refEntityList);

            if (!hasEntityPermission) {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(fId);
                String noPremissionTip = ResManager.loadKDString("您没有“%s”的“%s”操作的功能权限。",
                        "FilePremissionUtil_0", "bos-picture",new Object[0]);
                String editStr = ResManager.loadKDString("修改", "FilePremissionUtil_1", "bos-picture",new Object[0]);
                // The message template takes the entity's display name and the localized word for
                // "modify".
                AttachmentAction.writeErrorMessage(response,String.format(noPremissionTip, dataEntityType.getDisplayName(), editStr));
            }

            return hasEntityPermission;
        }
    }
}
