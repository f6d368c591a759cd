/*
 * Callbacks an export task uses to report counts, file URL, log ID, failure and completion.
 */
package kd.bos.mvc.export;

/**
 * 引出任务向任务界面反馈的进度
 */
public interface ExportProgress {

	void feedbackProgress(int total, int complete);

	void feedbackFileUrl(String url);

	void feedbackLogId(Object logId);

	void fail(String message);

	void complete();
}
