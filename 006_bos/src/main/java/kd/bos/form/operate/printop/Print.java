/*
 * Sends a bill print job to a printer for the current view, unless the base class has flagged that
 * a print-selection form must be shown first. doPrint switches the request language to the
 * "printlang" print setting for the duration of the call and restores it on every exit. It splits
 * the jobs from getPrintJobs into old-style jobs, which go straight to NotePrintService, and
 * new-style jobs. For new-style jobs it has the print service render a PDF, copies that PDF into
 * the attachment file service, and queues it with the default printer. The overall success then
 * depends on both groups.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.form.FormService;
import kd.bos.print.PrintJob;
import kd.bos.report.IReportView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.print.NotePrintService;

/**
 * <p>
 * 定义单据打印操作。
 * </p>
 **/
public class Print extends AbstractPrint {

	private static final Log log = LogFactory.getLog(Print.class);

	/**资源-国际化*/
	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	/**
	 * <pre>
	 * 功能描述: 操作执行前，设置打印类型。
	 * </pre>
	 */
	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// printTypes is shared state in the base class and is set before delegating, so the base
		// check runs in print mode.
		printTypes = PrintTypes.Print;

		return super.beforeInvokeOperation(opResult);
	}

	/**
	 * <pre>
	 * 功能描述: 若不需用户进入打印设置页，则完成打印操作，如果返回值为打印成功 -> True，失败 -> False。
	 * 若需弹出设置打印窗口，则返回成功。
	 * </pre>
	 */
	@Override
	protected OperationResult invokeOperation() {


		OperationResult result = new OperationResult();

		// When showSelectPrintForm is true, an empty result is returned and no printing happens in
		// this call.
		if (!showSelectPrintForm) {
			result = doPrint();
		}

		return result;
	}

	/**
	 * 功能描述: 完成打印操作;如果返回值为打印成功 -> True，失败 -> False。
	 */
	private OperationResult doPrint() {
		OperationResult result = new OperationResult();
		//不改变主语系，只修改本次请求内的语系
		Lang curLang = RequestContext.get().getLang();
		// If printlang is blank, the request keeps its current language. curLang is restored at
		// the early return and after the try/catch, including when an exception is caught.
		String printLangStr = (String) getPrintSetting().get("printlang");
		if (StringUtils.isNotBlank(printLangStr)) {
			RequestContext.get().setLang(Lang.from(printLangStr));
		}

		try {

			boolean printResult = false;
			String message = "";

			// Report views only set a failure message, which then reaches showErrorNotification
			// below.
			if (getView() instanceof IReportView) {
				message = ResManager.loadKDString("报表暂未提供打印功能.","Print_0", "bos-form-business",
						new Object[0]);
				result.setSuccess(false);

			} else {
				String entityTypeId = getEntityTypeId();

				String id = MetadataDao.getIdByNumber(entityTypeId, MetaCategory.Form);
				FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
				LocaleString name = formMeta.getName();

				List<PrintJob> printJobs = getPrintJobs();
				Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printJobs);

				// With no jobs, the message is only stored on the result and no notification is
				// shown.
				if (printJobs == null || printJobs.isEmpty()) {
					result.setSuccess(false);
					message = ResManager.loadKDString("没有需要打印的数据。", "PrintPreview_0", "bos-form-business",
							new Object[0]);
					result.setMessage(message);

					RequestContext.get().setLang(curLang);
					return result;
				}

				List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
				List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");

				if (oldPrintJobs != null && oldPrintJobs.size() > 0) {
					NotePrintService printSvr = new NotePrintService();
					// only the old-style jobs (the new-style ones are sent below)
					printResult = printSvr.createPrintJob(name, oldPrintJobs);
					result.setSuccess(printResult);
				}

				// Each new-style job becomes a map that the remote createPdfUrl call consumes, and
				// the whole list is rendered into one PDF.
				if (newPrintJobs != null && newPrintJobs.size() > 0) {
					List<Map> list = new ArrayList(10);
					for (PrintJob job : newPrintJobs) {
						Map map = new HashMap();
						map.put("pkIds", job.getBillIds());
						map.put("formId", job.getFormId());
						map.put("tplId", job.getTemplateId());
						map.put("pageId", job.getPageId());
						map.put("printType", "billForm");
						map.put("workFlowParams", job.getWorkFlowParams());

						list.add(map);
					}

					String lang = curLang.toString();
					if (StringUtils.isNotBlank(printLangStr)) {
						lang = printLangStr;
					}

					String appId = "svc-print";
					//打印服务不在默认应用时，按单据所属应用取appId
					if (!StringUtils.equals(appId, ServiceLookup.getServiceAppId(appId))) {
						String formId = (String) list.get(0).get("formId");
						appId = ServiceFactory.getService(FormService.class).getAppId(formId);
					}
					String pdfUrl = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId,
							"BosPrintBusinessService", "createPdfUrl", new Object[] { list, lang });

					//将pdfUrl对应的文件转存到附件文件服务
					NotePrintService printSvr = new NotePrintService();

					FileService service = FileServiceFactory.getAttachmentFileService();
					String path = "/public/printtempfiles/" + RequestContext.get().getAccountId() + "/Files/";
					String fileName = UUID.randomUUID().toString() + ".pdf";
					TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
					String fileUrl = service.upload(new FileItem(fileName, path + fileName, cache.getInputStream(pdfUrl)));

					//通过pdfUrl解析出cache所需的值
					String[] parts = pdfUrl.split("\\?|&");
					String configKey = "";
					String cacheId = pdfUrl.substring(pdfUrl.lastIndexOf("&id="));
					for (String part : parts) {
						if (part.startsWith("configKey=")) {
							configKey = part.replace("configKey=", "");
						}
						if (part.startsWith("id=")) {
							cacheId = part.replace("id=", "");
						}
					}

					Object printer = getDefaultPrinter();
					// Success needs the new-style job to be queued, and the old-style jobs must
					// either be absent or have succeeded. So if the old-style jobs failed, the
					// result is false even when the PDF was queued.
					printResult = printSvr.createPrintJob(configKey, cacheId, fileUrl, name, printer)
							&& (oldPrintJobs == null || oldPrintJobs.isEmpty() || printResult);
					result.setSuccess(printResult);

					if (!printResult) {
						log.info("新打印发送打印机失败");
						message = ResManager.loadKDString("打印失败", "Print_2", "bos-form-business", new Object[0]);
					}
				}
			}

			if (printResult) {
				message = ResManager.loadKDString("打印任务已发送打印机，请前往打印机进行打印", "Print_1",
						"bos-form-business", new Object[0]);
				getView().showSuccessNotification(message);

			} else {

				getView().showErrorNotification(message);
			}
		} catch (Exception e) {
			result.setSuccess(false);
			log.error(Arrays.toString(e.getStackTrace()));
			getView().showErrMessage(
					ResManager.loadKDString("打印失败", "Print_2",
							"bos-form-business", new Object[0]), Arrays.toString(e.getStackTrace()));
		}
		//最后再把主语系恢复
		RequestContext.get().setLang(curLang);
		return result;
	}

}
