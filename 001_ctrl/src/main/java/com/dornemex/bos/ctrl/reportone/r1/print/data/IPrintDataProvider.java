package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;

/**
 * The old engine's data provider: the rows of one data source of a template, as dynamic objects.
 */
public interface IPrintDataProvider extends Serializable {

	List<DynamicObject> getData(R1PrintDataSource rds) throws Exception;

	MainEntityType getMainEntityType();

	DynamicObjectCollection getDataEntities();

	void setInteFormatId(Long inteFormatId);

	void setPageId(String pageId);

	void setMainEntityType(MainEntityType mainEntityType);

	void setCustomFieldsMap(Map<String, Set<String>> customFieldsMap);

	void setCustomDynamicObjectTypes(Map<String, DynamicObjectType> customDynamicObjectTypes);

	void setQueryParam(Object queryParam);

	void setPkIds(List<Object> pkIds);

	void setWorkFlowParams(Map<String, Object> workFlowParams);

	void setPlunginProxy(PrintServicePluginProxy pluginProxy);

	void setFilterExps(Map<String, List<String>> filterExps);

	void setModelType(String modelType);

	/** The template's plug-ins, when it has any. */
	default PrintServicePluginProxy getPluginProxy() {
		return null;
	}

	/** The page the print was asked from. */
	default String getPageId() {
		return null;
	}
}
