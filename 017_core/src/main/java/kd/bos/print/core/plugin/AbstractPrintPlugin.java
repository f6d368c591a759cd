/*
 * Gives every IPrintPlugin hook an empty body, so a plugin class can extend it and override only
 * the load or output hooks it needs.
 */
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

/**
 * Each hook does nothing, so a subclass that overrides nothing leaves every event as it received
 * it.
 */
public class AbstractPrintPlugin implements IPrintPlugin {

	@Override
	public void beforeLoadData(BeforeLoadDataEvent evt) {
		// 加载数据之前触发
		
	}

	@Override
	public void afterLoadData(AfterLoadDataEvent evt) {
		// 加载数据之后触发
		
	}

	@Override
	public void loadCustomData(CustomDataLoadEvent evt) {
		// 加载自定义的数据
		
	}

	@Override
	public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
		// 控件输出前触发
		
	}

	@Override
	public void afterOutputWidget(AfterOutputWidgetEvent evt) {
		// 控件输出后触发
		
	}

}
