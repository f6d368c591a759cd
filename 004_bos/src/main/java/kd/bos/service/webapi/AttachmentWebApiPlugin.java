/*
 * Web API plugin that returns attachment names, sizes and download URLs for one bill.
 * doCustomService runs a fixed sequence over instance fields: validParam copies request parameters
 * and prepareProperty resolves the entity number and app, splitting requested keys into panel keys
 * and field keys. checkPermission then checks form view and field read rights, and loadAttInfo
 * queries either bos_attachment rows for panels or the attachment field collections on the loaded
 * bill. Error text accumulates in errMsgBuild and is returned through ApiResult.fail. Request
 * state, classified keys and error text stay on the instance after a call.
 */
package kd.bos.service.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;

/**
 * 通过webapi加载平台附件
 */
public class AttachmentWebApiPlugin implements IBillWebApiPlugin {

	private static final Log log = LogFactory.getLog(AttachmentWebApiPlugin.class);

	// 附件面板标示
	private static final String FATTACHMENTPANEL = "fattachmentpanel";

	/**
	 * At least one of formNumber and entityNumber must be given; prepareProperty fills
	 * entityNumber from the form when only formNumber is passed.
	 */
	private String formNumber = null;
	private String entityNumber = null;
	private String userId = null;
	private Object billPkId = null;
	/**
	 * Keys the caller asked for; classifyAttType splits them into attFieldKeys and attPanelKeys.
	 */
	private List<Object> attKeys = new ArrayList<>();
	private List<Object> attFieldKeys = new ArrayList<>();
	private List<Object> attPanelKeys = new ArrayList<>();
	/**
	 * Defaults to panel mode; validParam also forces panel mode whenever no attKeys are passed.
	 */
	private AttachmentType type = AttachmentType.attachmentpanel;
	private String appNum = null;

	/**
	 * Filled by validParam and checkPermission, then returned as the failure message.
	 */
	private StringBuilder errMsgBuild = new StringBuilder();
	/**
	 * Mirrors the outcome of the last validation or permission step.
	 */
	private boolean success = true;

	/**
	 * 获取指定表单的附件信息（支持二开动态实体）
	 *
	 * @param params 参数
	 * param.formNumber   	    表单编码
	 * param.entityNumber   	实体编码
	 * param.billPkId  	  	    单据主键
	 * param.attType  	     	指定获取附件类型[选填:attachmentpanel/attachmentfield，默认附件面板类型]
	 * param.attKeys  	     	附件面板/附件字段的key值列表[选填,默认获取当前单据携带的所有附件]
	 * param.appId  	     	应用编码 [选填,使用某个业务单据权限校验时必传]
	 *
	 * @return result 附件信息集合【包含文件名、下载地址、附件大小、附件面板标识】
	 */
	public ApiResult doCustomService(Map<String, Object> params) {
		try {
			// 参数校验
			if (!validParam(params)) {
				// Whatever validParam appended explains the failure.
				return ApiResult.fail(errMsgBuild.toString());
			}

			// 准备参数
			prepareProperty();

			StringBuilder errMsg = new StringBuilder();
			// 权限校验
			if (!checkPermission()) {
				return ApiResult.fail(errMsgBuild.toString());
			}

			List<Map<String, Object>> result = loadAttInfo();
			log.info("load attachment info: " + SerializationUtils.toJsonString(result));
			return ApiResult.success(result);
		} catch (Exception e) {
			// Any exception ends the call as a failure with its message, including the KDException
			// from prepareProperty and number parsing errors on the user id.
			return ApiResult.fail(e.getMessage());
		}
	}

	/**
	 * 参数校验
	 *
	 * @param params 传入参数
	 * @return 是否校验通过
	 */
	private boolean validParam(Map<String, Object> params) {
		if (params == null) {
			errMsgBuild.append("未传入参数");
			success = false;
			return false;
		}

		// Parameters are read with toString, so non-string values are accepted as long as they are
		// not blank.
		if (StringUtils.isNotBlank(params.get("formNumber"))) {
			formNumber = params.get("formNumber").toString();
		}
		if (StringUtils.isNotBlank(params.get("entityNumber"))) {
			entityNumber = params.get("entityNumber").toString();
		}
		if (StringUtils.isBlank(formNumber) && StringUtils.isBlank(entityNumber)) {
			errMsgBuild.append("未传入表单编码或实体编码(formNumber/entityNumber)");
			success = false;
			return false;
		}
		if (StringUtils.isNotBlank(params.get("billPkId"))) {
			// The bill id is kept as the raw object and passed as given to bill loads and query
			// filters.
			billPkId = params.get("billPkId");
		} else {
			errMsgBuild.append("未传入表单内码(billPkId)");
			success = false;
			return false;
		}
		// The user comes from the request context, not the parameters, and checkPermission parses
		// it as a long.
		userId = RequestContext.get().getUserId();
		if (StringUtils.isNotBlank(params.get("attType"))) {
			// attType only takes effect together with attKeys, because the else branch below
			// resets the type to panel.
			type = AttachmentType.getTypeByValue(params.get("attType").toString());
		}
		if (StringUtils.isNotBlank(params.get("attKeys"))) {
			// Unchecked cast: attKeys must arrive as a list.
			attKeys = (List<Object>) params.get("attKeys");
		} else {
			type = AttachmentType.attachmentpanel;
		}
		if (StringUtils.isNotBlank(params.get("appId"))) {
			appNum = params.get("appId").toString();
		}
		return true;
	}

	/**
	 * 获取校验权限所需的参考信息
	 */
	private void prepareProperty() {

		// 1. entityNumber存在时，按实体元数据区分附件key
		if (StringUtils.isNotBlank(entityNumber)) {
			// With entityNumber and no keys nothing is classified, and appNum stays as passed,
			// possibly null.
			if (attKeys != null && attKeys.size() > 0) {
				String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
				AbstractMetadata metadata = MetadataDao.readMeta(entityId, MetaCategory.Form);
				classifyAttType(metadata, attKeys);
			}
		} else {
			// 通过表单编码获取实体编码
			String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
			AbstractMetadata metadata = MetadataDao.readMeta(formId, MetaCategory.Form);
			if (metadata instanceof FormMetadata) {
				FormMetadata formMetadata = (FormMetadata) metadata;
				classifyAttType(metadata, attKeys);
				// A form whose id equals its entity id is its own entity, so the form number is
				// used as the entity number.
				if (formMetadata.getId().equals(formMetadata.getEntityId())) {
					entityNumber = formNumber;
				} else if (StringUtils.isNotBlank(formMetadata.getEntityId())) {
					entityNumber = MetadataDao.getEntityNumberById(formMetadata.getEntityId());
				} else {
					// doCustomService catches this and returns it as a failure message.
					throw new KDException("未找到实体");
				}
			}
			// 有业务实体编码后，获取应用编码
			if (appNum == null) {
				String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
				appNum = metadata.getBizappId();
			}
		}
	}

	/**
	 * 实体和表单不同，附件面板/附件字段key需要区分
	 */
	private void classifyAttType(AbstractMetadata meta, List<Object> keys) {
		// Keys of attachment panel controls on the form, used to tell panel keys from field keys.
		List<String> attPanels = new ArrayList<>();
		if (meta instanceof FormMetadata) {
			for (ControlAp<?> control : ((FormMetadata) meta).getItems()) {
				if (control instanceof AttachmentPanelAp) {
					attPanels.add(control.getKey());
				}
			}
		}
		// For entity metadata, a key naming an attachment field is a field key and any other key a
		// panel key. For form metadata, a key matching a panel control is a panel key and any
		// other a field key. For any other metadata the key is dropped.
		for (Object key : attKeys) {
			if (meta instanceof EntityMetadata) {
				if (((EntityMetadata) meta).getFieldByKey(key.toString()) instanceof AttachmentField) {
					attFieldKeys.add(key.toString());
				} else {
					attPanelKeys.add(key.toString());
				}
			} else if (meta instanceof FormMetadata) {
				if (attPanels.contains(key.toString())) {
					attPanelKeys.add(key.toString());
				} else {
					attFieldKeys.add(key.toString());
				}
			}
		}
	}

	/**
	 * 权限校验
	 */
	private boolean checkPermission() {
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		// 1 表单权限校验
		boolean hasViewPerm = permissionService.hasViewPermission(Long.parseLong(userId), appNum, entityNumber);
		if (!hasViewPerm) {
			errMsgBuild.append("无表单访问权限!");
			success = hasViewPerm;
			return hasViewPerm;
		}
		boolean hasFilePerm = true;
		// 2 字段权限校验
		if (type == AttachmentType.attachmentfield && attFieldKeys != null && !attFieldKeys.isEmpty()) {
			// 获取该单据的主业务组织
			String mainOrg = EntityMetadataCache.getDataEntityType(entityNumber).getMainOrg();
			long orgId;
			if (StringUtils.isNotBlank(mainOrg)) {
				orgId = getMainOrgId(mainOrg);
			} else {
				orgId = RequestContext.get().getOrgId();
			}
			// 获取该组织下的字段权限管控规则
			FieldControlRule rule = PermissionServiceHelper.getFieldControlRule(Long.parseLong(userId), orgId, appNum,
					entityNumber);
			// With no rule there are no field restrictions, so view permission alone decides.
			if (rule == null) {
				return hasViewPerm;
			}

			// Every unreadable key is listed, with the heading written once: with keys a, b, c
			// where a and c are unreadable, the text gives "无字段访问权限，字段key: a;c;".
			for (Object key : attFieldKeys) {
				if (rule.getCanNotReadFields().contains(key)) {
					if (hasFilePerm) {
						errMsgBuild.append("无字段访问权限，字段key: ");
					}
					errMsgBuild.append(key).append(";");
					hasFilePerm = false;
				}
			}
		}
		success = hasViewPerm && hasFilePerm;
		return hasViewPerm && hasFilePerm;
	}

	private long getMainOrgId(String mainOrg) {
		// The bill is loaded to read its main org value, which may be an org object, whose key is
		// parsed, or a Long; null or any other form yields -1.
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(billPkId, entityNumber);
		long orgId = -1;
		Object orgObj = obj.get(mainOrg);
		if (orgObj == null) {
			return orgId;
		}
		if (orgObj instanceof DynamicObject) {
			orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
		} else if (orgObj instanceof Long) {
			orgId = (Long) orgObj;
		}
		return orgId;
	}

	/**
	 * 权限校验通过后，加载附件信息
	 */
	private List<Map<String, Object>> loadAttInfo() {
		// filters[2] is set only when panel keys exist: "=" for one key and "in" for several.
		QFilter[] filters = new QFilter[3];
		List<Map<String, Object>> result = new ArrayList<>();
		if (type == AttachmentType.attachmentpanel) {
			// Attachment rows belong to this bill when their bill type equals the entity number
			// and FInterID equals the bill id.
			filters[0] = new QFilter("FBillType", "=", entityNumber);
			filters[1] = new QFilter("FInterID", "=", billPkId);
			String attEntityNumber = "bos_attachment";
			String select = "fattachmentsize,fattachmentpanel,fattachmentname,ffileid,id";

			if (attPanelKeys != null && attPanelKeys.size() > 0) {
				if (attPanelKeys.size() == 1) {
					filters[2] = new QFilter(FATTACHMENTPANEL, "=", attPanelKeys.get(0));
				} else {
					filters[2] = new QFilter(FATTACHMENTPANEL, "in", attPanelKeys);
				}
			}
			DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(attEntityNumber, select, filters);

			for (DynamicObject dynamicObject : dynamicObjects) {
				Map<String, Object> data = new HashMap<>();
				data.put("attKey", String.valueOf(dynamicObject.getString(FATTACHMENTPANEL)));
				data.put("attId", String.valueOf(dynamicObject.get("id")));
				data.put("fileName", dynamicObject.getString("fattachmentname"));
				data.put("size", dynamicObject.get("fattachmentsize"));
				String domainUrl = UrlService.getDomainContextUrl();
				// The download link combines the domain context URL with the attachment row id and
				// the current type value.
				String downloadUrl = domainUrl + "/attachment/download.do?id=" + String.valueOf(dynamicObject.get("id")) + "&type=" + type.getValue();
				data.put("downloadUrl", downloadUrl);
				result.add(data);
			}
		} else if (type == AttachmentType.attachmentfield && attFieldKeys != null && !attFieldKeys.isEmpty()) {
			DynamicObject bill = BusinessDataServiceHelper.loadSingle(billPkId, EntityMetadataCache.getDataEntityType(entityNumber));
			for (Object field : attFieldKeys) {
				// Each attachment field on the bill holds a collection; every element becomes one
				// result row keyed by the field key, with name and size taken from that element.
				DynamicObjectCollection collect = bill.getDynamicObjectCollection(field.toString());
				for (DynamicObject dynamicObject : collect) {
					Map<String, Object> data = new HashMap<>();
					data.put("attKey", String.valueOf(field.toString()));
					data.put("attId", String.valueOf(dynamicObject.get("id")));
					data.put("fileName", dynamicObject.getString("name"));
					data.put("size", dynamicObject.get("size"));
					String domainUrl = UrlService.getDomainContextUrl();
					String downloadUrl = domainUrl + "/attachment/download.do?id=" + String.valueOf(dynamicObject.get("id")) + "&type=" + type.getValue();
					data.put("downloadUrl", downloadUrl);
					result.add(data);
				}
			}
		}

		return result;
	}

}
