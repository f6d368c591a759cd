/*
 * Picks the print template id for one bill from three sources in a fixed order through
 * findMatchedPrintTemplate. It first looks for a bill-type row in the print setting's basesetting
 * list, then the default template number stored on the bill's type object, then the setting-level
 * default. The caller must fill the bill-key-to-bill-type map and the bill type object cache
 * before calling, because the first two lookups read them without a null guard. When the entity
 * has no bill type, only the setting-level default is tried.
 */
package kd.bos.form.operate.printop;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 
 *       使用此对象前，请先给默认的模板缓存和单据和单据类型的缓存赋值
 *      
 */
public class PrintTemplateMatcher {

	
	/**
	 * 打印设置
	 */
	Map<String, Object> printSetting;
	
	/**
	 * 单据类型对象的缓存
	 */
	Map<Long,DynamicObject> billTypeObjCache;
	/**
	 * 单据对应单据类型的缓存
	 */
	Map<Object,Long> billidToBillTypeId;
	/**
	 * 当前单据实体是否配置了单据类型 
	 */
	boolean isContainBillType ;
	
	public PrintTemplateMatcher(Map<String, Object> printSetting,Map<Long,DynamicObject> billTypeObjCache,Map<Object,Long> billidToBillTypeId,boolean isContainBillType){
		this.printSetting = printSetting;
		this.billidToBillTypeId = billidToBillTypeId;
		this.billTypeObjCache  = billTypeObjCache;
		this.isContainBillType = isContainBillType;
	}
	
	/**
	 * 单据绑定的单据类型配置的默认模板号的模板
	 */
	public String getTemplateByDefault(Object currentPKid){
		String templateId = null;
		// The bill type object cache is then queried with this id. When no object comes back, the
		// method returns null, not an empty string.
		Long billTypeId = billidToBillTypeId.get(currentPKid);
		DynamicObject billTypeObj = billTypeObjCache.get(billTypeId);
		if(billTypeObj != null){
			String templateNumber = billTypeObj.getString("defprinttemplate");
			// The bill type stores a template number rather than an id, so the number is resolved
			// to a form id here.
			templateId = MetadataDao.getIdByNumber(templateNumber, MetaCategory.Form);
		}
		return templateId;
	}
	
	
		
	/**
	 * 用独立的对象处理匹配单据类型对应模板的逻辑，不影响其他的逻辑 打印设置的单据类型对应模板的逻辑
	 * @param currentPKid
	 */
	public String getTemplateBySetting(Object currentPKid){
		if(printSetting == null)return "";
		List<Map<String,Object>> billTypePrintControls = (List<Map<String,Object>>)printSetting.get("basesetting");
		if(billTypePrintControls==null)return "";
		for(Map<String,Object> billTypePrintControl:billTypePrintControls){
			String billtypeid =  (String)billTypePrintControl.get("billtypeid");
			String templateid =  (String)billTypePrintControl.get("templateid");
			Long billtypeidInCache = billidToBillTypeId.get(currentPKid);
			// The setting holds bill type ids as strings, so the cached Long is compared in text
			// form: a row with billtypeid "1001" matches a cached 1001L. The first matching row
			// with a non-blank templateid wins.
			if(billtypeidInCache!=null && StringUtils.isNotBlank(templateid) && Objects.equals(billtypeid, billtypeidInCache.toString())){
				return templateid;
			}
		}
		return "";
	}
	
	
	public String  getDefaultTemplateBySetting(){
		if(printSetting == null)return "";
		Object defaultTemplate = printSetting.get("template");
		Object defaultTemplateId = printSetting.get("templateid");
		Object selectTpl = printSetting.get("selecttpl");
			// An explicit templateid wins. Otherwise the template number is used, or selecttpl
			// when that is blank, and the number is resolved to an id. A null printSetting
			// gives no template.
			if(StringUtils.isBlank(defaultTemplateId)){
				if(StringUtils.isBlank(defaultTemplate)){
					defaultTemplate = selectTpl;
				}
				if(StringUtils.isNotBlank(defaultTemplate)){
					Object templateId = MetadataDao.getIdByNumber(defaultTemplate.toString(), MetaCategory.Form);
					defaultTemplateId = templateId;
				}
			}
		return StringUtils.isNotBlank(defaultTemplateId)?defaultTemplateId.toString():"";
	}
	
	
	public String findMatchedPrintTemplate(Object pkid){
		/*
		 * 判断是否实体绑定单据类型
		 * */
		String template="";
		if(isContainBillType){
			template = getTemplateBySetting(pkid);
			if(StringUtils.isNotBlank(template))return template;
			template = getTemplateByDefault(pkid);
			// The blank check also covers the null that getTemplateByDefault can return.
			if(StringUtils.isNotBlank(template))return template;
			// This is the last resort, and it yields an empty string when the setting names no
			// default either.
			template = getDefaultTemplateBySetting();
		} else{
			template = getDefaultTemplateBySetting();
			return template;
		}
		return template;
	}
}
