/*
 * Handles a click on a print task's entry by checking the task's state and showing either its
 * progress or its result. queryTask supplies the TaskInfo. While the task is running, a modal
 * progress form is opened, at most one at a time. Once the task has ended, its JSON data decides
 * the outcome. On success the PDF URL is opened, with oldPdfUrl preferred over newPdfUrl, either
 * directly or in a print-preview tab. On failure the error is shown, and the task is then deleted.
 */
package kd.bos.form.plugin.print;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;

public class PrintTaskClick extends AbstractTaskClick {

	@Override
	public void click(ClickEventArgs e) {
		super.click(e);
		// A null task means there is nothing to show, so neither the result handling nor the
		// form-action step below runs.
		TaskInfo taskInfo = queryTask();
		if (taskInfo == null) {
			return;
		}
		if (!taskInfo.isTaskEnd()) {
			showProgress();
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
			if (null != getParentView()) {
				IFormView mainView = getParentView().getMainView();
				if (Boolean.parseBoolean((String)data.get("success"))) {
					Object oldPdfUrl = data.get("oldPdfUrl");
					Object newPdfUrl = data.get("newPdfUrl");
					// Without a main view the PDF is opened as a plain URL in the parent view.
					// With one, it goes into a bos_printpreview page in a new top-level tab.
					if (mainView == null) {
						if (oldPdfUrl != null) {
							getParentView().openUrl((String)oldPdfUrl);
						} else {
							getParentView().openUrl((String)newPdfUrl);
						}
					} else {
						FormShowParameter para = new FormShowParameter();
						para.setFormId("bos_printpreview");
						para.getOpenStyle().setShowType(ShowType.MainNewTabPage);// 显示在顶层Tab页中新页面
						Map<String, String> reservedSpace = new HashMap();
						reservedSpace.put("reservedSpace", "true");
						para.getOpenStyle().setCustParam(reservedSpace); // 添加标识
						if (oldPdfUrl != null) {
							para.setCustomParam("src", oldPdfUrl);
						} else {
							para.setCustomParam("src", newPdfUrl);
						}
						getParentView().showForm(para);
					}
				} else {
					getParentView().showErrMessage("打印预览报错:" + data.get("error"), "");
				}
			} else {
				// With no parent view a failed task shows nothing; only a success opens its URL,
				// and that happens in the main view.
				if (Boolean.parseBoolean((String)data.get("success"))) {
					// the task writes oldPdfUrl / newPdfUrl
					Object pdfUrl = data.get("oldPdfUrl") != null ? data.get("oldPdfUrl") : data.get("newPdfUrl");
					getMainView().openUrl((String) pdfUrl);
				}
			}
			// Reached in every finished case, after the result has been shown, so the task is
			// removed only once its outcome has been handled.
			TaskClientProxy.delTask(getMainView(), getTaskId());
		}
		IFormView view = getParentView();
		// This runs for both running and finished tasks. The main view sends form actions for the
		// parent view only when the parent is a different page.
		if (null != view && !StringUtils.equals(getMainView().getPageId(), view.getPageId())) {
			IFormView mainView = getMainView();
			mainView.sendFormAction(view);
		}
	}

	/**
	 * The task is deleted through TaskClientProxy before the progress form is opened. That form
	 * receives the job's own params, the serialized JobFormInfo under print_jobforminfo and the
	 * task id under print_taskid. Its page id is saved so isExistProgressForm can stop a second
	 * copy. If the parent view or the job info is missing, only a message is shown in the main
	 * view.
	 */
	private void showProgress() {
		if (isExistProgressForm()) {
			return;
		}
		TaskClientProxy.delTask(getMainView(), getTaskId());
		IFormView view = getParentView();
		JobFormInfo jobFormInfo = getJobFormInfo();
		if ((null != view) && (null != jobFormInfo)) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("bos_printing");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setShowTitle(false);
			showParameter.getCustomParams().putAll(jobFormInfo.getParams());
			showParameter.getCustomParams().put("print_jobforminfo", SerializationUtils.toJsonString(jobFormInfo));
			showParameter.getCustomParams().put("print_taskid", getTaskId());
			view.showForm(showParameter);
			setProgressPageId(showParameter.getPageId());
			return;
		}
		getMainView().showMessage(ResManager.loadKDString("启动任务的界面已关闭，无法再打开进度界面", "printTaskClick_0",
				"bos-form-business", new Object[0]));
	}
}
