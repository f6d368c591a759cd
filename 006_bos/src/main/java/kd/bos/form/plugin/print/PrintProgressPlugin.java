package kd.bos.form.plugin.print;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.print.PrintTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

/**
 * The print progress form (bos_printing): opened by the print preview with the print parameters
 * ("printParam"), it starts the print task (PrintTask) with the client's context path added, for
 * the page the preview was asked from; the task's click class (PrintTaskClick) shows the PDF when
 * the task has ended. A progress form reopened for a running task ("print_taskid") only shows it.
 */
public class PrintProgressPlugin extends AbstractFormPlugin {
	private static final Log log = LogFactory.getLog(PrintProgressPlugin.class);
	public static final String PRINT_PARAM = "printParam";
	public static final String TASK_ID = "print_taskid";

	@SuppressWarnings("unchecked")
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = getView();
		Object printParam = view.getFormShowParameter().getCustomParam(PRINT_PARAM);
		if (!(printParam instanceof Map) || view.getFormShowParameter().getCustomParam(TASK_ID) != null) {
			return;
		}
		Map<String, Object> params = new HashMap<>((Map<String, Object>) printParam);
		params.put("fullPath", RequestContext.get().getClientFullContextPath());
		JobFormInfo info = new JobFormInfo();
		info.setTaskClassname(PrintTask.class.getName());
		info.setClickClassName(PrintTaskClick.class.getName());
		Object caption = view.getFormShowParameter().getCustomParam("entityname");
		info.setCaption(caption == null ? "" : caption.toString());
		info.setParentPageId(view.getFormShowParameter().getParentPageId());
		info.setParams(params);
		String taskId = JobForm.dispatch(info, view);
		getPageCache().put(TASK_ID, taskId);
		log.info("打印任务已启动：" + taskId);
		// the task has run: the progress is over, its click class shows the result to the page that asked
		view.close();
	}
}
