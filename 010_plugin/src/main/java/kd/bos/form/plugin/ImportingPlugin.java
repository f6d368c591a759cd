/*
 * Runs the progress dialog of a data import. When the dialog opens, it saves a new import log
 * record, caches that record's key, and asks an import service to start the import for this page.
 * The progress bar then calls onProgress on each tick. onProgress reads a JSON snapshot from the
 * page cache, updates the counters, and on completion or error switches panels and writes an
 * operation log entry. Button clicks download the error file, rerun the parent's operation, open
 * the log record or raise a suspend flag in the app cache, and all but suspend first pass an
 * import permission check. Clicks that read the cached log keys depend on afterCreateNewData
 * having stored them.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.dto.ImportPermissionParam;
import kd.bos.form.plugin.impt.ImportDataTask;
import kd.bos.form.util.ImportOperationLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.list.ListView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.util.PermissionParam;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;

/**
 * 显示引入进度条
 *
 */
public class ImportingPlugin extends ImportPermissionPlugin implements ProgresssListener {

	private static Log log = LogFactory.getLog(ImportingPlugin.class);
	/**
	 * Page-cache key under which afterCreateNewData stores the saved import log's primary key as a
	 * string.
	 */
	private static final String IMPORT_PROGRESS_ID = "IMPORT_PROGRESS_ID";

	private static final String BTN_OK = "btnok";

	private static final String PROGRESSBARAP = "progressbarap";// 进度条

	private static final String SUCCESSPANEL = "successpanel";

	private static final String BTNSUSPEND = "btnsuspend";
	private static final String FAILPANEL = "failpanel";
	/**
	 * Close button key. onProgress hides it while the import runs and shows it again once progress
	 * reaches 100.
	 */
	private static final String BTNCLOSE = "buttonap";
	private static final String BOS_IMPORTLOG = "bos_importlog";

	/**
	 * 终止引入数据
	 */
	private static final String SUSPENDPANEL = "suspendpanel";

	/**
	 * Custom-param name carrying the target entity's form id. It selects the app cache, forms part
	 * of the suspend key and tags every operation log entry.
	 */
	private static final String BILLFORMID = "BillFormId";

	private static final String BOS_IMPORT = "bos-import";

	// mc属性: 最大引入线程数,默认12
	@Deprecated
	public static final int THREAD_COUNT;

	// 自定义引入线程池
	@Deprecated
	protected static ThreadPool threadPool;

	/**
	 * App id probed before starting. If the service lookup resolves it to itself, the import runs
	 * there; otherwise the show parameter's own service app id is used.
	 */
	private static final String IMPORT_APPID = "imp-exp";

	static {
		// Twelve is kept when the property holds no integer. The property's default string also
		// yields 12 when it is absent.
		int threadmax = 12;
		try {
			threadmax = Integer.parseInt(System.getProperty("bos.importing.thread.max", "12"));
		} catch (NumberFormatException e) {
			log.error("--警告：MC参数bos.importing.thread.max配置错误，请联系运维检查！");
		}
		THREAD_COUNT = threadmax;
		// The pool is sized from THREAD_COUNT once, when the class loads, so changing the property
		// later has no effect on it.
		threadPool = ThreadPools.newCachedThreadPool("ImportThreadPool", 2, THREAD_COUNT);
	}

	@Override
	public void initialize() {
		// Registers the four buttons that click dispatches on; the "btnsuspend" literal matches
		// BTNSUSPEND.
		addClickListeners(new String[] { BTN_OK, "btndetails", "btnresult", "btnsuspend" });

		ProgressBar progressbar = this.getControl(PROGRESSBARAP);
		// The listener makes the bar call onProgress on each tick, which is how the cached
		// snapshot reaches the screen.
		progressbar.addProgressListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		final IFormView view = this.getView();
		// The result panels and their buttons stay hidden until onProgress sees a finished or
		// failed import.
		view.setVisible(false, FAILPANEL, SUCCESSPANEL, BTNCLOSE, BTN_OK, SUSPENDPANEL);
		FormShowParameter params = this.getView().getFormShowParameter();
		String billFormId = (String) params.getCustomParam(BILLFORMID);
		String listName = (String) params.getCustomParam("ListName");

		Label title = this.getControl("title");
		title.setText(listName);

		// Besides returning the pk, createImportlog caches it under the ImportDataTask key for
		// this form and page, which the details button reads.
		Object logId = createImportlog(billFormId, listName);
	
		// The same log pk is also cached under IMPORT_PROGRESS_ID, which btnresult uses to open
		// the log record and getSuspendKey to name this import's suspend flag.
		getPageCache().put(IMPORT_PROGRESS_ID, logId.toString());
		ProgressBar progress = this.getControl(PROGRESSBARAP);
		try {
			// The bar starts before the service call, so a failed start can still be closed off at
			// 100 with an interrupted label in the catch.
			progress.start();
			
			String appId = IMPORT_APPID.equals(ServiceLookup.getServiceAppId(IMPORT_APPID)) ? IMPORT_APPID
					: params.getServiceAppId();
			// 开始实际引入操作
			DispatchServiceHelper.invokeBOSServiceByAppId(appId, "importService", "startImport",
					new Object[] {view.getPageId(), logId.toString()});
		} catch (Throwable ex) {
			// Throwable is caught, so any failure, including errors, ends the bar and records the
			// failure instead of leaving the dialog spinning.
			log.error(ex);
			progress.setPercent(100, ResManager.loadKDString("异常中断", "ImportingPlugin_0", BOS_IMPORT, new Object[0]));
			// A business exception's own message is shown as is; any other failure gets a generic
			// message pointing to the logs.
			String errMsg = ex instanceof KDBizException ? ex.getMessage()
					: ResManager.loadKDString("引入过程中失败，请查日志分析", "ImportingPlugin_1", BOS_IMPORT, new Object[0]);
			this.getView().showErrorNotification(errMsg);
			// The message is appended to the saved log record, so it stays visible when the record
			// is opened later.
			ImportLogHelper.append(logId, errMsg);
			// With success false the counts are ignored and only a start-failure entry is written.
			createOperationLogByImportDetail(Boolean.FALSE, 0, 0);
		}
	}

	// 这里采用全量的引入日志作为进度
	@Override
	public void onProgress(ProgressEvent evt) {
		// Stays 0 when the cached text parses to nothing, so the bar is told 0 until the first
		// snapshot arrives.
		int importProgress = 0;
		String cacheLogStr = getPageCache().get("Cached_Import_Logger");
		log.info("Cached_Import_Logger<----" + cacheLogStr);
		final IFormView view = this.getView();
		JSONObject info = JSON.parseObject(cacheLogStr);
		if (info != null) {// 数据解析成功
			importProgress = info.getIntValue("progress");
			// A negative progress or any "err" key counts as failure. The message is shown, the
			// bar stopped and a failure entry written, and the early return skips setProgress for
			// this tick.
			if (importProgress < 0 || info.containsKey("err")) {// 有错误
				String err = info.containsKey("err") ? (String) info.get("err")
						: ResManager.loadKDString("引入过程遇到未知错误", "ImportingPlugin_2", BOS_IMPORT, new Object[0]);
				view.showErrorNotification(err);
				ProgressBar progressbar = this.getControl(PROGRESSBARAP);
				progressbar.stop();
				createOperationLogByImportDetail(Boolean.FALSE, 0, 0);
				return;
			}
			// 正在处理
			Label currRow = this.getControl("currentrow");// 当前处理数
			Label rowCount = this.getControl("rowcount");// 当前总数
			Label handlecount = this.getControl("handlecount");// 已处理数
			int row = info.getIntValue("curRowNum");
			// The total row count is clamped to at least 0, and the current row is shown only when
			// it is not negative.
			int lastrow = Math.max(0, info.getIntValue("totalRowNum"));
			// While the import runs, suspend is offered and close is hidden; completion reverses
			// this.
			view.setVisible(true, "btnsuspend");
			view.setVisible(false, "buttonap");

			// 处理总数
			int total = info.getIntValue("total");
			if (row >= 0) {
				currRow.setText("" + row);
				rowCount.setText("" + lastrow);
			}
			handlecount.setText("" + total);

			// Progress of 100 or more is treated as finished: loading is hidden, the running panel
			// and buttons removed, and the close button shown.
			if (importProgress >= 100) {
				view.hideLoading();
				view.setVisible(false, "importpanel", "btncancel", "btnsuspend", SUSPENDPANEL);
				view.setVisible(true, "buttonap");
				// 失败笔数
				int failed = info.getIntValue("failed");
				// With failures, e.g. total 10 and failed 3, the labels show 7 succeeded and 3
				// failed, and the log entry below gets 7 and 3.
				if (failed > 0) {
					Label success = this.getControl("success");
					Label fail = this.getControl("failed");
					success.setText("" + (total - failed));
					fail.setText("" + failed);
					// 显示失败面板
					view.setVisible(true, FAILPANEL);

					// 如果当前界面是从操作而来,则显示需要再次执行的按钮
					if (StringUtils
							.isNotBlank((String) view.getFormShowParameter().getCustomParam("OperateKey")))
						view.setVisible(true, BTN_OK);

					Map<String, Object> notHidden = new HashMap<>();
					notHidden.put("gr", 1);
					view.updateControlMetadata(FAILPANEL, notHidden);
				} else {
					Label success = this.getControl("successall");
					success.setText("" + total);
					// 显示成功面板
					view.setVisible(true, SUCCESSPANEL);

					Map<String, Object> notHidden = new HashMap<>();
					notHidden.put("gr", 1);
					view.updateControlMetadata(SUCCESSPANEL, notHidden);
				}
				// 删除缓存
				getAppCache(view).remove(getSuspendKey(view));
				// 写操作日志
				createOperationLogByImportDetail(Boolean.TRUE, total - failed, failed);
			}
			// Once a positive row total is known, the bar's "itime" metadata is set to 3000 on
			// every tick.
			if (lastrow > 0) {
				Map<String, Object> meta = new HashMap<>();
				meta.put("itime", Integer.valueOf(3000));
				view.updateControlMetadata(PROGRESSBARAP, meta);
			}
		}
		// Reports the parsed progress, or 0 when no snapshot was readable, back to the bar.
		evt.setProgress(importProgress);
	}

	/**
	 * 写操作日志
	 *
	 * @param status
	 */
	private void createOperationLog(boolean status, String fileName) {
		// Picks the success or failure variant of the error-data export entry; fileName fills the
		// description's format slot.
		if (status)
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.EXPORT_ERROR_DATA_FROM_IMPORT_STOP_SUCCESS.getOpName(),
					String.format(ImportOperationLog.OperationEnum.EXPORT_ERROR_DATA_FROM_IMPORT_STOP_SUCCESS.getOpDescFormat(), fileName));
		else
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.EXPORT_ERROR_DATA_FROM_IMPORT_STOP_FAIL.getOpName(),
					String.format(ImportOperationLog.OperationEnum.EXPORT_ERROR_DATA_FROM_IMPORT_STOP_FAIL.getOpDescFormat(), fileName));
	}

	/**
	 * 写操作日志
	 * 
	 * @param status
	 */
	private void createOperationLogByViewImportResult(boolean status) {
		// These descriptions take no arguments and are written unformatted.
		if (status)
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_SUCCESS.getOpName(),
					ImportOperationLog.OperationEnum.VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_SUCCESS.getOpDescFormat());
		else
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_FAIL.getOpName(),
					ImportOperationLog.OperationEnum.VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_FAIL.getOpDescFormat());
	}

	/**
	 * 引入结果
	 * 
	 * @param success
	 * @param successCount
	 * @param failCount
	 */
	private void createOperationLogByImportDetail(Boolean success, int successCount, int failCount) {
		// A failed start ignores both counts and writes only the start-failure entry.
		if (!success) {
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.IMPORT_START_FAIL.getOpName(),
					ImportOperationLog.OperationEnum.IMPORT_START_FAIL.getOpDescFormat());
			return;
		}
		String opDesc = "";
		// The description is chosen by the counts: 5 and 0 uses the all-success format with 5, 0
		// and 4 the all-fail format with 4, and 3 and 2 the mixed format. Zero and zero falls into
		// the all-success format with 0.
		if (failCount == 0) {
			opDesc = String.format(ImportOperationLog.OperationEnum.IMPORT_RESULT_SUCCESS.getOpDescFormat(), successCount);
		} else if (successCount == 0) {
			opDesc = String.format(ImportOperationLog.OperationEnum.IMPORT_RESULT_FAIL.getOpDescFormat(), failCount);
		} else {
			opDesc = String.format(ImportOperationLog.OperationEnum.IMPORT_RESULT.getOpDescFormat(), successCount,
					failCount);
		}
		// Every finished import, whatever its counts, is recorded under the start-success
		// operation name with the chosen description.
		ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
				ImportOperationLog.OperationEnum.IMPORT_START_SUCCESS.getOpName(), opDesc);
	}

	/**
	 * 再次引入操作日志记录
	 * 
	 * @param status
	 */
	private void createOperationLogByImportAgain(boolean status) {
		// Records whether rerunning the parent's operation passed the permission check.
		if (status)
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.IMPORT_AGAIN_FROMIMPORT_STOP_SUCCESS.getOpName(),
					ImportOperationLog.OperationEnum.IMPORT_AGAIN_FROMIMPORT_STOP_SUCCESS.getOpDescFormat());
		else
			ImportOperationLog.getInstance().createAppLog((String) getView().getFormShowParameter().getCustomParam(BILLFORMID),
					ImportOperationLog.OperationEnum.IMPORT_AGAIN_FROMIMPORT_STOP_FAIL.getOpName(),
					ImportOperationLog.OperationEnum.IMPORT_AGAIN_FROMIMPORT_STOP_FAIL.getOpDescFormat());
	}

	/**
	 * Resolves the cache of the app that owns the target entity; both the suspend button and
	 * onProgress go through here, so they address the same entry.
	 */
	private IAppCache getAppCache(IFormView view) {
		String billFormId = (String) view.getFormShowParameter().getCustomParam(BILLFORMID);
		String appId = EntityMetadataCache.getDataEntityType(billFormId).getAppId();
		return AppCache.get(appId);
	}

	/**
	 * 生成停止导入的缓存KEY
	 *
	 * @param view
	 * @return
	 */
	private String getSuspendKey(IFormView view) {
		// The key is the bill form id followed by this import's log id, which the import engine
		// also holds, so the flag stops only this dialog's import, e.g. "IMPT_SUSPEND_demo_bill_123".
		String billFormId = (String) view.getFormShowParameter().getCustomParam(BILLFORMID);
		// Reads IMPORT_PROGRESS_ID, so the key is only complete after afterCreateNewData has
		// cached the log pk.
		return "IMPT_SUSPEND_" + billFormId + "_" + getPageCache().get(IMPORT_PROGRESS_ID);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void click(EventObject evt) {
		// The permission parameters are built from the show parameter's custom params on every
		// click, though the suspend branch never checks them.
		FormShowParameter currShowParameter = this.getView().getFormShowParameter();
		OperationResult result = new OperationResult();
		String orgIdsStr = (String) currShowParameter.getCustomParam("MainOrgIds");
		ImportPermissionParam.Buidler importPermissionParamBuidler = new ImportPermissionParam.Buidler()
				.setBizAppId((String) currShowParameter.getCustomParam("CheckRightAppId"))
				.setMainOrgIds(StringUtils.isNotBlank(orgIdsStr) ? JSONObject.parseArray(orgIdsStr, Long.class)
						: new ArrayList<>(0))
				.setRealEntityId((String) currShowParameter.getCustomParam("RealPermissionEntityId"))
				.setCurrentEntityId((String) currShowParameter.getCustomParam(BILLFORMID))
				.setOperateName((String) currShowParameter.getCustomParam("OperateName"))
				.setPermissionItemId((String) currShowParameter.getCustomParam("PermissionItemId"))
				.setResult(result);
		String controlKey = ((Control) evt.getSource()).getKey();
		if ("btndetails".equals(controlKey)) {
			if (!validatePermission(importPermissionParamBuidler.build())) {
				doFailCheckRight(result);
				return;
			}
			String billFormId = (String) this.getView().getFormShowParameter().getCustomParam(BILLFORMID);
			// 日志id存于page cache
			String pk = getPageCache().get(ImportDataTask.getCacheKey(billFormId, getView().getPageId()));
			// 直接从数据库中读取日志
			DynamicObject taskData = BusinessDataServiceHelper.loadSingle(pk, BOS_IMPORTLOG, "data");
			String jsonData = null;
			// The assignment inside the condition captures the data text. A missing record and a
			// blank data field both end with the same notification.
			if ((taskData == null) || StringUtils.isBlank(jsonData = taskData.getString("data"))) {
				this.getView().showErrorNotification(ResManager.loadKDString("日志数据不存在", "ImportingPlugin_3",
						BOS_IMPORT, new Object[0]));
				return;
			}

			JSONObject data = JSON.parseObject(jsonData);
			try {
				JSONObject info = data.getJSONObject("info");
				// Each value under "info" is parsed into an ImportLogger; a value that is not a
				// JSON object fails the cast and lands in the catch below.
				for (Object obj : info.values()) {
					JSONObject obl = (JSONObject) obj;
					ImportLogger logger = JSONObject.parseObject(obl.toJSONString(), ImportLogger.class);
					IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
					if (StringUtils.isNotBlank(logger.getErrFile())) {
						String attachId;
						IAttachmentService service = ServiceFactory.getService(IAttachmentService.class);
						// With file permission checks on and a list view as parent, the attachment
						// id comes from PermissionParam. Otherwise it is the Base64 of "<log
						// id>@bos_importlog", e.g. id 123 encodes "123@bos_importlog".
						boolean checkFilePermission = service.checkFilePermission();
						if (checkFilePermission) {
							if (getView().getParentView() instanceof ListView) {
								String entityNum = (String) getView().getFormShowParameter()
										.getCustomParam("RealPermissionEntityId");
								String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
								String logEntityNum = BOS_IMPORTLOG;
								Object logPkId = taskData.getString("id");
								String fileType = "";
								attachId = PermissionParam.genAttacId(appId, entityNum, logEntityNum, logPkId, fileType);
							} else {
								String parentViewName = getView().getParentView() != null
										? getView().getParentView().getEntityId()
										: getView().getEntityId();
								log.warn("export parentView is not support " + parentViewName);
								attachId = taskData.getString("id") + "@" + BOS_IMPORTLOG;
								attachId = Base64.getEncoder().encodeToString(attachId.getBytes(StandardCharsets.UTF_8));
							}
						} else {
							attachId = taskData.getString("id") + "@" + BOS_IMPORTLOG;
							attachId = Base64.getEncoder().encodeToString(attachId.getBytes(StandardCharsets.UTF_8));
						}
						// The download URL points at the attachment endpoint under the domain
						// context, and "&a=t" is appended to the client action.
						String url = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;
						proxy.addAction("download", url + "&a=t");
						// Only the last path segment of the error file is logged, via
						// resolveFileNameFromUrl.
						createOperationLog(true, resolveFileNameFromUrl(logger.getErrFile()));
					} else {
						// Without an error file but with failures, the user is asked to retry
						// later; otherwise the logger's text is shown when it is not empty.
						if (logger.getFailed() > 0) {
							this.getView().showErrorNotification(ResManager.loadKDString("请稍后再试", "ImportingPlugin_4",
									BOS_IMPORT, new Object[0]));
						} else {
							String msg = logger.toString().trim();
							if (!msg.isEmpty()) {
								this.getView().showErrorNotification(msg);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any parse or cast failure above ends here with a message suggesting manual
				// download from the log.
				this.getView().showMessage(ResManager.loadKDString(
						"从日志中提取下载地址失败，可能日志格式化太旧，请尝试从日志中手动提取到地址栏下载。", "ImportingPlugin_5", BOS_IMPORT,
						new Object[0]));
			}
		} else if (BTN_OK.equals(controlKey)) {
			if (!validatePermission(importPermissionParamBuidler.build())) {
				createOperationLogByImportAgain(false);
				doFailCheckRight(result);
				return;
			}
			IFormView view = this.getView();
			FormShowParameter parameter = view.getFormShowParameter();
			// The parent view is fetched without plugins, and the operation named by OperateKey is
			// invoked on it.
			IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
			parentView.invokeOperation((String) parameter.getCustomParam("OperateKey"));
			// The dialog closes first; sendFormAction then pushes the parent's queued actions to
			// the client.
			view.close();
			view.sendFormAction(parentView);
			createOperationLogByImportAgain(true);
		} else if ("btnresult".equals(controlKey)) {
			if (!validatePermission(importPermissionParamBuidler.build())) {
				createOperationLogByViewImportResult(false);
				doFailCheckRight(result);
				return;
			}
			IFormView view = this.getView();
			String parentPageId = view.getFormShowParameter().getParentPageId();
			IFormView parentView = view.getViewNoPlugin(parentPageId);
			// Opens the same log record whose pk afterCreateNewData cached.
			String pkId = getPageCache().get(IMPORT_PROGRESS_ID);
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId(BOS_IMPORTLOG);
			parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
			parameter.setParentPageId(view.getFormShowParameter().getParentPageId());
			parameter.setPkId(pkId);
			parameter.setStatus(OperationStatus.ADDNEW);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// The parent's permission entity is passed on as ParentEntityId for the opened log
			// form.
			parameter.getCustomParams().put("ParentEntityId",
					view.getFormShowParameter().getCustomParam("RealPermissionEntityId"));
			// The log form is shown from the parent page in a new main tab, the parent's actions
			// are sent, and only then does this dialog close.
			parentView.showForm(parameter);
			view.sendFormAction(parentView);
			view.close();
			createOperationLogByViewImportResult(true);
		} else if ("btnsuspend".equals(controlKey)) {
			// No permission check here. The flag written below is removed by onProgress once
			// progress reaches 100.
			IFormView view = this.getView();
			// The loading mask stays until onProgress reports completion and calls hideLoading.
			getView().showLoading(new LocaleString(ResManager.loadKDString("正在终止引入数据，请稍等。", "ImportingPlugin_6", "bos-import")));
			// 放入缓存
			getAppCache(view).put(getSuspendKey(view), getSuspendKey(view));
			Label fullOrPartialSuccessText = this.getControl("labelap10");
			view.setVisible(false, "importpanel");
			view.setVisible(true, SUSPENDPANEL);
			Map<String, Object> notHidden = new HashMap<>();
			notHidden.put("gr", 1);
			view.updateControlMetadata(SUSPENDPANEL, notHidden);
			// The suspend panel text is set as soon as the flag is cached, without waiting for the
			// import to stop.
			fullOrPartialSuccessText.setText(ResManager.loadKDString("终止完成，引入成功", "ImportingPlugin_7", BOS_IMPORT));

		}
	}

	/**
	 * Creates a bos_importlog record with the given name, billstatus C, importstatus 0 and the
	 * current time, numbers it, saves it and caches its pk.
	 */
	private Object createImportlog(String billFormId, String name) {

		DynamicObjectType objType = EntityMetadataCache.getDataEntityType(BOS_IMPORTLOG);

		DynamicObject dyn = (DynamicObject) objType.createInstance();
		dyn.set("name", name);
		dyn.set("billstatus", "C");
		dyn.set("importstatus", "0");
		dyn.set("createtime", new TimeService().now());

		ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
		// The number is taken from the code rule service before saving, so it is stored with the
		// record.
		String billno = coderule.getNumber(BOS_IMPORTLOG, dyn, null);
		dyn.set("billno", billno);
		// The saved object returned by the writer carries the generated pk, which is cached and
		// returned.
		dyn = (DynamicObject) BusinessDataWriter.save((IDataEntityType) objType, new Object[] { dyn })[0];
		// Cached under the ImportDataTask key for this form and page, which the details button
		// reads back.
		getPageCache().put(ImportDataTask.getCacheKey(billFormId, getView().getPageId()), String.valueOf(dyn.getPkValue()));
		return dyn.getPkValue();
	}

	/**
	 * Resolve file name from URL
	 * 
	 * @param url
	 * @return
	 */
	private String resolveFileNameFromUrl(String url) {
		// Returned for a blank URL.
		String fileName = "unresolved.xlsx";
		if (StringUtils.isBlank(url)) {
			return fileName;
		}
		try {
			// Keeps the text after the last slash, e.g. "files/err.xlsx" gives "err.xlsx". With no
			// slash, lastIndexOf gives -1 and the whole string is kept.
			fileName = url.substring(url.lastIndexOf('/') + 1);
		} catch (Exception e) {
		}
		return fileName;
	}
}
