package kd.bos.servicehelper.print.dataprovider;

import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;

/**
 * Serves the rows a list shows (the page it is on) to a list-type template: every data source
 * gets those rows.
 */
public class ListDataProvider extends BaseDataProvider {
	private static final long serialVersionUID = 1L;

	public ListDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap,
			PrintServicePluginProxy pluginProxy) {
		super(pageId, mainEntityType, customFieldsMap, pluginProxy);
	}

	@Override
	public List<DynamicObject> getData(R1PrintDataSource rds) {
		return getDataEntities() == null ? new ArrayList<>() : new ArrayList<>(getDataEntities());
	}
}
