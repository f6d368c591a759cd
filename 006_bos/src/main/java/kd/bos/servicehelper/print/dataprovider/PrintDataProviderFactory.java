package kd.bos.servicehelper.print.dataprovider;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The provider for a preview that has no print jobs: a report's rows, a query list's selected
 * rows, or the data of the dynamic form on the page.
 */
public class PrintDataProviderFactory {

	private PrintDataProviderFactory() {
	}

	public static IPrintDataProvider createProvider(String type) {
		if ("report".equals(type)) {
			return new ReportDataProvider();
		} else if ("querylist".equals(type)) {
			return new QueryListDataProvider();
		} else if ("dynamic".equals(type)) {
			return new DynamicFormDataProvider();
		}
		return new QueryDataProvider();
	}

	/**
	 * The rows of a query entity's list that the user selected (setPkIds).
	 */
	static class QueryListDataProvider extends BaseDataProvider {
		private static final long serialVersionUID = 1L;

		@Override
		public List<DynamicObject> getData(R1PrintDataSource rds) {
			List<DynamicObject> rows = new ArrayList<>();
			if (getPkIds() != null && !getPkIds().isEmpty()) {
				String pk = getMainEntityType().getPrimaryKey().getName();
				rows.addAll(QueryServiceHelper.query(getMainEntityType().getName(), "*",
						new QFilter[] { new QFilter(pk, "in", getPkIds()) }));
			}
			return rows;
		}
	}

	/**
	 * The head of the form open on the page for the main data source, the rows of one of its
	 * entries for an entry data source.
	 */
	static class DynamicFormDataProvider extends BaseDataProvider {
		private static final long serialVersionUID = 1L;

		@Override
		public List<DynamicObject> getData(R1PrintDataSource rds) {
			List<DynamicObject> rows = new ArrayList<>();
			IFormView view = SessionManager.getCurrent().getView(getPageId());
			if (view == null) {
				return rows;
			}
			DynamicObject head = view.getModel().getDataEntity();
			if (head.getDynamicObjectType().getProperty(rds.getId()) != null
					&& head.get(rds.getId()) instanceof List) {
				rows.addAll(head.getDynamicObjectCollection(rds.getId()));
			} else {
				rows.add(head);
			}
			return rows;
		}
	}
}
