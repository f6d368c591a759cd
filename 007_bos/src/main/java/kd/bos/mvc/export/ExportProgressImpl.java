/*
 * Writes an export task's state into a distributed sessionless cache region, keyed by task ID,
 * where a task page can poll it. Progress calls write counts, a percentage and running status
 * together. The other callbacks each write a single key.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 按任务ID把引出进度记在缓存（区域 exportprogress）中，供任务界面读取：
 * total、complete、progress（百分比）、url、logid、status（running/failed/completed）、message
 */
public class ExportProgressImpl implements ExportProgress {

	public static final String CACHE_REGION = "exportprogress";

	private static final Log log = LogFactory.getLog(ExportProgressImpl.class);

	private final String taskId;

	public ExportProgressImpl(String taskId) {
		this.taskId = taskId;
	}

	private void put(String key, String value) {
		Map<String, String> values = new HashMap<>();
		values.put(key, value);
		getCache().put(taskId, values);
		log.info("export task " + taskId + ": " + key + " = " + value);
	}

	private DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION);
	}

	@Override
	public void feedbackProgress(int total, int complete) {
		Map<String, String> values = new HashMap<>();
		values.put("total", String.valueOf(total));
		values.put("complete", String.valueOf(complete));
		// The percentage rounds down: 37 of 120 gives 3700 / 120 = 30. A zero total reports 100.
		values.put("progress", String.valueOf(total == 0 ? 100 : complete * 100 / total));
		values.put("status", "running");
		getCache().put(taskId, values);
		log.info("export task " + taskId + ": " + complete + "/" + total);
	}

	@Override
	public void feedbackFileUrl(String url) {
		put("url", url);
	}

	@Override
	public void feedbackLogId(Object logId) {
		put("logid", String.valueOf(logId));
	}

	@Override
	public void fail(String message) {
		// The message is written before the status, so a reader that sees failed can already find
		// the message.
		put("message", message);
		put("status", "failed");
	}

	@Override
	public void complete() {
		// A failure already recorded is not overwritten by a later completion call.
		if (!"failed".equals(getCache().get(taskId, "status"))) {
			put("status", "completed");
		}
	}
}
