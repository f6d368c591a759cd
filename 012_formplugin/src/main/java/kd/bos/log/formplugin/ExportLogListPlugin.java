/*
 * Serves the export log list. It swaps in a data provider that adds a computed "usetime" text to
 * each row, built from that row's createtime and finishtime. It passes the list's ParentEntityId
 * custom parameter on to any bill form opened from the list, and it forces single selection. Both
 * time fields are limited through TimeFilterLimitUtils, and setFilter rejects a range longer than
 * the allowed number of months.
 */
package kd.bos.log.formplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.svc.util.TimeFilterLimitUtils;

public class ExportLogListPlugin extends AbstractListPlugin {
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// Replacing the provider here, before the list creates its default one, makes every page
		// of rows go through getData below.
		args.setListDataProvider(new ExportLogListDataProviderImpl());
	}

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// Forwarding this parameter lets the opened bill form work out which business entity the
		// log belongs to instead of using its own entity id.
		e.getParameter().getCustomParams().put("ParentEntityId", formShowParameter.getCustomParam("ParentEntityId"));
	}

	/**
	 * The class is not static, so getData can call the outer plugin's getUseTime.
	 */
	class ExportLogListDataProviderImpl extends ListDataProvider {
		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			DynamicObjectCollection obiects = super.getData(start, limit);
			DynamicSimpleProperty property = new DynamicSimpleProperty();
			property.setName("usetime");
			// The loaded rows have no "usetime" field, so a property is added to the collection's
			// type at runtime to give set("usetime") below a target.
			obiects.getDynamicObjectType().addProperty(property);

			for (int i = 0; i < obiects.size(); i++) {
				DynamicObject object = obiects.get(i);
				String useTime = getUseTime(object.getDate("createtime"), object.getDate("finishtime"));
				object.set("usetime", useTime);
			}
			return obiects;
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
		listShowParameter.setMultiSelect(false);
	}

	/**
	 * Formats finishtime minus createtime, in whole seconds, with localized units; for example
	 * 3725 s gives hour 1, minute 2, second 5, shown as 1h2m5s. With any hours, zero minutes and
	 * seconds are still shown, so 3600 s gives 1h0m0s. Under one second the division gives 0 and
	 * the default "1 second" text is kept. If either date is null the result is an empty string.
	 */
	private String getUseTime(Date createtime, Date finishTime) {
		String secondDes = ResManager.loadKDString("秒", "ExportLogListPlugin_2", "bos-log-formplugin");
		String minuteDes = ResManager.loadKDString("分钟", "ExportLogListPlugin_1", "bos-log-formplugin");
		String hourDes = ResManager.loadKDString("小时", "ExportLogListPlugin_0", "bos-log-formplugin");
		String useTime = "1" + secondDes;
		if (null != createtime && null != finishTime) {
			long between = (finishTime.getTime() - createtime.getTime()) / 1000;
			if (between != 0) {
				StringBuilder sb = new StringBuilder();
				long hour = between / (60 * 60);
				long minute = ((between % (60 * 60)) / 60);
				long second = (between % 60);

				if (hour != 0) {
					sb.append(hour).append(hourDes);
					sb.append(minute).append(minuteDes);
					sb.append(second).append(secondDes);
				} else if (minute != 0) {
					sb.append(minute).append(minuteDes);
					sb.append(second).append(secondDes);
				} else {
					sb.append(second).append(secondDes);
				}
				useTime = sb.toString();
			}
		} else {
			useTime = "";
		}
		return useTime;
	}

	public void filterContainerInit(FilterContainerInitArgs args) {
		List<String> timeFieldList = new ArrayList<>(10);
		timeFieldList.add("createtime");
		timeFieldList.add("finishtime");
		// Only createtime and finishtime get the date limit, and it is applied before the default
		// container setup runs.
		TimeFilterLimitUtils.filterContainerInit(args, timeFieldList);
		super.filterContainerInit(args);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		List<QFilter> qfilters = e.getQFilters();
        List<String> timeFieldList = new ArrayList<>(10);
        timeFieldList.add("createtime");
        timeFieldList.add("finishtime");
        // Throwing here stops the query, and the message fills %d with the configured month
        // interval.
        if (!TimeFilterLimitUtils.check(qfilters, timeFieldList)) {
            throw new KDBizException(String.format(ResManager.loadKDString("时间查询范围不能超过%d个月", "LogOperactionListPlugin_0", "bos-log-formplugin"), TimeFilterLimitUtils.getQueryMonthInterval()));
        }
	}
}
