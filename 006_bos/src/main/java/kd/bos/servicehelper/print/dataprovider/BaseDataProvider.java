/*
 * Holds the state an old-engine print data provider works from: the page and main entity type, and
 * the bills' keys. It also keeps the custom fields and row types a template's plug-in supplies,
 * the plug-in proxy, and the query and workflow parameters. Filter expressions and the rows last
 * read are kept too. Callers fill it through the setters the interface declares, and subclasses
 * read it through the getters. It also resolves the print language from the user's per-form print
 * setting and builds row types for fields no entity describes.
 */
package kd.bos.servicehelper.print.dataprovider;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * What every old-engine data provider keeps: the page and entity it prints, the bills, the
 * template's plug-ins and custom fields, and the rows it read last.
 */
public abstract class BaseDataProvider implements IPrintDataProvider {
	private static final long serialVersionUID = 1L;

	private String pageId;
	private MainEntityType mainEntityType;
	/**
	 * Data source key to the field names a plug-in supplies, in the shape
	 * FieldScanner.scanCustomFields returns.
	 */
	private Map<String, Set<String>> customFieldsMap;
	/**
	 * Transient, so a deserialized provider has a null proxy until setPlunginProxy is called
	 * again.
	 */
	private transient PrintServicePluginProxy pluginProxy;
	private Map<String, DynamicObjectType> customDynamicObjectTypes;
	private Long inteFormatId;
	private Object queryParam;
	private List<Object> pkIds;
	private Map<String, Object> workFlowParams;
	private Map<String, List<String>> filterExps;
	private String modelType;
	/**
	 * The rows last read for all bills, with dataEntity holding a single row. Both start null
	 * until a setter fills them.
	 */
	private DynamicObjectCollection dataEntities;
	private DynamicObject dataEntity;

	/**
	 * Leaves every field null. Callers then fill it through the setters.
	 */
	public BaseDataProvider() {
	}

	public BaseDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap,
			PrintServicePluginProxy pluginProxy) {
		this.pageId = pageId;
		this.mainEntityType = mainEntityType;
		this.customFieldsMap = customFieldsMap;
		this.pluginProxy = pluginProxy;
	}

	public BaseDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap,
			PrintServicePluginProxy pluginProxy, Map<String, DynamicObjectType> customDynamicObjectTypes) {
		this(pageId, mainEntityType, customFieldsMap, pluginProxy);
		this.customDynamicObjectTypes = customDynamicObjectTypes;
	}

	@Override
	public MainEntityType getMainEntityType() {
		return mainEntityType;
	}

	@Override
	public void setMainEntityType(MainEntityType mainEntityType) {
		this.mainEntityType = mainEntityType;
	}

	@Override
	public DynamicObjectCollection getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObjectCollection dataEntities) {
		this.dataEntities = dataEntities;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public String getPageId() {
		return pageId;
	}

	@Override
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * Never null: the providers look the custom fields of a data source up in it.
	 */
	public Map<String, Set<String>> getCustomFieldsMap() {
		// Created lazily, so a null passed to setCustomFieldsMap becomes an empty map on the next
		// read, and that same map is kept and returned afterwards.
		if (customFieldsMap == null) {
			customFieldsMap = new HashMap<>();
		}
		return customFieldsMap;
	}

	@Override
	public void setCustomFieldsMap(Map<String, Set<String>> customFieldsMap) {
		this.customFieldsMap = customFieldsMap;
	}

	public PrintServicePluginProxy getPluginProxy() {
		return pluginProxy;
	}

	@Override
	public void setPlunginProxy(PrintServicePluginProxy pluginProxy) {
		this.pluginProxy = pluginProxy;
	}

	public Map<String, DynamicObjectType> getCustomDynamicObjectTypes() {
		return customDynamicObjectTypes;
	}

	@Override
	public void setCustomDynamicObjectTypes(Map<String, DynamicObjectType> customDynamicObjectTypes) {
		this.customDynamicObjectTypes = customDynamicObjectTypes;
	}

	public Long getInteFormatId() {
		return inteFormatId;
	}

	@Override
	public void setInteFormatId(Long inteFormatId) {
		this.inteFormatId = inteFormatId;
	}

	public Object getQueryParam() {
		return queryParam;
	}

	@Override
	public void setQueryParam(Object queryParam) {
		this.queryParam = queryParam;
	}

	public List<Object> getPkIds() {
		return pkIds;
	}

	@Override
	/**
	 * The keys of the bills to print, in print order. Numbers that came through JSON (a job sent
	 * to the print task) are taken as the long keys bills have, so they match the rows read.
	 */
	public void setPkIds(List<Object> pkIds) {
		// Example: [1, 2L] becomes a new list [1L, 2L], and the caller's list is left untouched. A
		// list with no Integer is stored as given, and null stays null.
		if (pkIds != null && pkIds.stream().anyMatch(id -> id instanceof Integer)) {
			List<Object> keys = new java.util.ArrayList<>(pkIds.size());
			for (Object id : pkIds) {
				keys.add(id instanceof Integer ? (Object) Long.valueOf((Integer) id) : id);
			}
			pkIds = keys;
		}
		this.pkIds = pkIds;
	}

	public Map<String, Object> getWorkFlowParams() {
		return workFlowParams;
	}

	@Override
	public void setWorkFlowParams(Map<String, Object> workFlowParams) {
		this.workFlowParams = workFlowParams;
	}

	public Map<String, List<String>> getFilterExps() {
		return filterExps;
	}

	@Override
	public void setFilterExps(Map<String, List<String>> filterExps) {
		this.filterExps = filterExps;
	}

	public String getModelType() {
		return modelType;
	}

	@Override
	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * The language of the print: the user's print setting of the form, else the request's.
	 */
	@SuppressWarnings("unchecked")
	public Lang getPrintLang(String formId) {
		// Reads the same "<formId>_printsetting" key the print settings form writes. The request's
		// user id must parse as a long.
		String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
				formId + "_printsetting");
		if (StringUtils.isNotBlank(setting)) {
			Object lang = SerializationUtils.fromJsonString(setting, Map.class).get("printlang");
			// A missing or blank printlang, or no stored setting at all, falls through to the
			// request's language.
			if (StringUtils.isNotBlank(lang)) {
				return Lang.valueOf(lang.toString());
			}
		}
		return RequestContext.get().getLang();
	}

	/**
	 * A row type of text fields, for data that no entity describes.
	 */
	public DynamicObjectType createEntityType(String name, Set<String> fields) {
		// The type is built by WorkflowParser from the name and field set exactly as given.
		return WorkflowParser.createEntityType(name, fields);
	}
}
