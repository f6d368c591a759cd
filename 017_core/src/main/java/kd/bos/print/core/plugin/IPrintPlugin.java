/*
 * Declares the five hooks of a print plugin: two around data loading, one for custom data and two
 * around widget output; PrintPluginProxy calls them on each plugin it holds.
 */
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public interface IPrintPlugin {

	/**
	 * 数据加载前执行 可取消后续的数据加载过程
	 *
	 * @param evt
	 */
	void beforeLoadData(BeforeLoadDataEvent evt);

	/**
	 * 数据加载后执行
	 *
	 * @param evt
	 */
	void afterLoadData(AfterLoadDataEvent evt);

	/**
	 * 自定义数据的加载
	 *
	 * @param evt
	 */
	void loadCustomData(CustomDataLoadEvent evt);

	/**
	 * Gets the widget before output; the event can change its style, hidden state, output value or
	 * formatting flag.
	 */
	void beforeOutputWidget(BeforeOutputWidgetEvent evt);

	void afterOutputWidget(AfterOutputWidgetEvent evt);
}
