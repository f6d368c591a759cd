/*
 * Returns the rows of a report for printing; every data source gets the same rows. A query
 * parameter held by the base provider wins. Otherwise, if the view registered under the page ID in
 * the current session is a report view, its own query parameter runs the query. With neither, the
 * list is empty.
 */
package kd.bos.servicehelper.print.dataprovider;

import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;

/**
 * Serves a report's rows: those its query parameter selects, else those the report on the page
 * shows.
 */
public class ReportDataProvider extends BaseDataProvider {
	private static final long serialVersionUID = 1L;

	/**
	 * The print data provider factory creates its report provider through this constructor.
	 */
	public ReportDataProvider() {
	}

	public ReportDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap,
			PrintServicePluginProxy pluginProxy, Map<String, DynamicObjectType> customDynamicObjectTypes) {
		super(pageId, mainEntityType, customFieldsMap, pluginProxy, customDynamicObjectTypes);
	}

	@Override
	public List<DynamicObject> getData(R1PrintDataSource rds) {
		List<DynamicObject> rows = new ArrayList<>();
		if (getQueryParam() instanceof ReportQueryParam) {
			rows.addAll(((ReportQueryParam) getQueryParam()).query());
		} else if (SessionManager.getCurrent().getView(getPageId()) instanceof ReportView) {
			rows.addAll(((ReportView) SessionManager.getCurrent().getView(getPageId())).getQueryParam().query());
		}
		return rows;
	}
}
