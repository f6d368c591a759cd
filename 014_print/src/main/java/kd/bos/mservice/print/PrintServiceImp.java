/*
 * Serves a cloud print client and wraps note and script printing. The client polls getPrintJobs
 * with an account and service id and gets queued bos_printtask rows, each with content loaded from
 * the temp file cache or the attachment file service and Base64-encoded. Each task handed out is
 * moved to status 2 through updateStatus, and a task with no content is moved to status 4.
 * registerService and syncPrinter keep the bos_cloudprintservice record and its bos_cloudprinter
 * rows in line with what the client reports, matching printers by address. The other methods cast
 * raw job lists to PrintJob and hand the work to NotePrintService or ScriptPrintService, first
 * turning a template number into an id where one is given.
 */
package kd.bos.mservice.print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.print.NotePrintService;
import kd.bos.servicehelper.print.ScriptPrintService;

public class PrintServiceImp implements IPrintService {

	/**
	 * Field keys shared by the query filters and the DynamicObject setters below; PRINTER_ADDRESS
	 * is the key syncPrinter uses to match stored printers against reported ones.
	 */
	private static final String ACCOUNTID = "accountid"; // 所属账套
	private static final String PRINT_STATUS = "printstatus"; // 打印状态
	private static final String MODIFYTIME = "modifytime"; // 修改时间
	private static final String MODIFYDATE = "modifydate"; // 修改日期
	private static final String ENABLE = "enable"; // 启用
	private static final String CREATETIME = "createtime"; // 创建时间
	private static final String STATUS = "status"; // 数据状态
	private static final String NUMBER = "number"; // 编码
	private static final String PRINTER_ADDRESS = "printeraddress";
	private static final String CREATETIME_STAMP = "createtimestamp";

	private static Log log = LogFactory.getLog(PrintServiceImp.class);

	/**
	 * Returns an empty list when either id is blank. Otherwise it reads the tasks for the account
	 * and service that are still in status '1', oldest first. A task whose content can't be loaded
	 * is set to 4 and skipped. Any other task is set to 2 and added to the result only if that
	 * database update reports a changed row.
	 */
	@Override
	public List<Map<String, Object>> getPrintJobs(String acctId, String serviceId) {
		List<Map<String, Object>> lstData = new ArrayList<>();
		if (StringUtils.isNotBlank(acctId) && StringUtils.isNotBlank(serviceId)) {
			log.info("开始查找待打印任务, Account Id:" + acctId + ", serviceId" + serviceId);

			QFilter filter1 = new QFilter(ACCOUNTID, "=", acctId);
			// Long.parseLong throws NumberFormatException for a non-numeric serviceId; the blank
			// check above does not catch that.
			QFilter filter2 = new QFilter("serviceId", "=", Long.parseLong(serviceId));
			QFilter filter3 = new QFilter(PRINT_STATUS, "=", '1');

			QFilter[] filters = new QFilter[] { filter1, filter2, filter3 };

			DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bos_printtask");

			String orderby = "";

			// Ordering prefers createtimestamp and falls back to modifytime; if the entity type
			// defines neither, orderby stays empty and the query is unordered.
			IDataEntityProperty createTimeStampProp = dt.getProperties().get(CREATETIME_STAMP);
			if (createTimeStampProp != null) {
				orderby = createTimeStampProp.getName() + " asc";
			} else {
				IDataEntityProperty modifyTimeProp = dt.getProperties().get(MODIFYTIME);
				if (modifyTimeProp != null) {
					orderby = modifyTimeProp.getName() + " asc";
				}
			}

			String selectFields = "*";

			DynamicObjectCollection objsMap = QueryServiceHelper.query("bos_printtask", selectFields, filters, orderby);
			if (objsMap != null && objsMap.size() > 0) {

				// Properties are looked up once for the whole result rather than once per row;
				// configkey and printtype are checked for null before use.
				IDataEntityProperty configkeyProp = dt.getProperties().get("configkey");
				IDataEntityProperty cacheidProp = dt.getProperties().get("cacheid");
				IDataEntityProperty filepathProp = dt.getProperties().get("filepath");
				IDataEntityProperty printeraddressProp = dt.getProperties().get("printeraddress");

				IDataEntityProperty typeProp = dt.getProperties().get("printtype");

				for (Iterator<DynamicObject> it = objsMap.iterator(); it.hasNext();) {
					DynamicObject jobObj = it.next();

					Object id = jobObj.get("id");

					String configKey = "";
					if (configkeyProp != null) {
						// a task kept only by its file path has no config key
						Object configKeyValue = configkeyProp.getValue(jobObj);
						configKey = configKeyValue == null ? "" : configKeyValue.toString();
					}
					String cacheId = (String) cacheidProp.getValue(jobObj);

					// "zpl" is used only when the entity type has no printtype property; a
					// printtype that is present but null gives a null type.
					String type = "zpl";
					if (typeProp != null) {
						type = (String) typeProp.getValue(jobObj);
					}

					String filePath = (String) filepathProp.getValue(jobObj);

					// Tries the temp file cache first and falls back to the file path; the result
					// is Base64 text, or empty when neither source gives bytes.
					String content = getContent(configKey, cacheId, filePath);

					// With nothing to send, the task is written as status 4 so the next poll no
					// longer selects it as status '1'; jobObj.set changes only the in-memory row.
					if (StringUtils.isBlank(content)) {
						jobObj.set(PRINT_STATUS, 4);
						try {
							updateStatus(id.toString(), "4");

						} catch (Exception e) {
							log.error("更新打印任务状态时出现异常" + e.getMessage());
							continue;
						}
						continue;
					}

					// 将打印状态置为'打印中'
					jobObj.set(PRINT_STATUS, 2);
					// Shape each client entry receives: id, type, printer address and Base64
					// content, plus modifytime and modifydate when the entity type defines them.
					Map<String, Object> items = new HashMap<String, Object>();
					items.put("id", id);
					items.put("type", type);
					items.put("printer", printeraddressProp.getValue(jobObj));
					items.put("content", content);

					System.out.println("---" + content);

					if (dt.getProperty(MODIFYTIME) != null) {
						items.put(MODIFYTIME, jobObj.get(MODIFYTIME));
					}
					if (dt.getProperty(MODIFYDATE) != null) {
						items.put(MODIFYDATE, jobObj.get(MODIFYDATE));
					}

					// updateStatus also deletes the task's stored file once the row is updated, so
					// the content has to be read before this call.
					try {
						boolean isUpdate = updateStatus(id.toString(), "2");
						if (isUpdate) {
							lstData.add(items);
						}
					} catch (Exception e) {
						log.error("更新打印任务状态时出现异常" + e.getMessage());
					}

				}
			}

			log.info("完成查找待打印任务, 待打印任务数量为：" + lstData.size());
		}

		return lstData;
	}

	/**
	 * Replaces every printer of the service inside one required transaction. The language rows are
	 * deleted first, because their delete selects fids from the main table, which is cleared next.
	 * It then saves one new bos_cloudprinter per map entry, with the key as the address and the
	 * value as the name. Any exception marks the transaction for rollback and returns false.
	 */
	@Deprecated
	@Override
	public boolean syncConfig(String acctId, String serviceId, Map<String, String> printers) {
		boolean isSuccessful = true;

		try (TXHandle h = TX.beginRequired()) {
			try {
				log.info("开始同步打印机信息。");
				log.info("打印机数量为：" + printers.size());

				// The single parameter is bound to the one "?" in each delete statement.
				SqlParameter[] params = { new SqlParameter(":fserviceid", Types.VARCHAR, serviceId) };

				String langSql = "delete from t_bas_netprinter_l where fid in (select fid from t_bas_netprinter where fserviceid = ?)";

				DB.execute(DBRoute.basedata, langSql, params);

				String sql = "delete from t_bas_netprinter where fserviceid = ?";
				DB.execute(DBRoute.basedata, sql, params);

				for (Map.Entry<String, String> entry : printers.entrySet()) {
					// 新增打印机信息
					DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bos_cloudprinter");
					DynamicObject dynaObj = new DynamicObject(dt);
					dynaObj.set(NUMBER, UUID.randomUUID());
					dynaObj.set("name", entry.getValue());
					dynaObj.set(STATUS, "C");
					dynaObj.set(ENABLE, "1");
					dynaObj.set("createorg", RequestContext.get().getOrgId());
					dynaObj.set("serviceid", serviceId);
					dynaObj.set("servicename", serviceId);
					dynaObj.set(MODIFYTIME, new java.util.Date());
					dynaObj.set(CREATETIME, new java.util.Date());
					dynaObj.set(PRINTER_ADDRESS, entry.getKey());

					SaveServiceHelper.save(dt, new DynamicObject[] { dynaObj });
				}

				log.info("结束同步打印机信息。");
			} catch (Exception e) {
				h.markRollback();
				isSuccessful = false;
			}
		}

		return isSuccessful;
	}

	/**
	 * Updates the service record when serviceId is given and exists; otherwise it builds a new one
	 * and uses serviceId as its id if present. A new record gets one random UUID as both number
	 * and longnumber. Returns the saved primary key as text, or "" when the save returns no
	 * objects.
	 */
	@Override
	public String registerService(String accountId, String serviceId, String serviceName) {
		DynamicObject dynaObj = null;

		if (StringUtils.isNotBlank(serviceId)) {
			boolean isExistService = QueryServiceHelper.exists("bos_cloudprintservice", serviceId);
			if (isExistService) {
				dynaObj = BusinessDataServiceHelper.loadSingle(serviceId, "bos_cloudprintservice");
				if (dynaObj != null) {
					dynaObj.set("name", new LocaleString(serviceName));
					dynaObj.set(MODIFYTIME, new Date());
					dynaObj.set(ACCOUNTID, accountId);
				}
			}
		}

		// Also reached when the existence check passed but loadSingle gave null or an object with
		// an empty primary key, so a record is always saved.
		if (dynaObj == null || ObjectUtils.isEmpty(dynaObj.getPkValue())) {
			dynaObj = BusinessDataServiceHelper.newDynamicObject("bos_cloudprintservice");

			if (StringUtils.isNotBlank(serviceId)) {
				dynaObj.set("id", serviceId);
			}

			String userId = RequestContext.get().getUserId();

			String number = UUID.randomUUID().toString();

			dynaObj.set(NUMBER, number);
			dynaObj.set("name", new LocaleString(serviceName));
			dynaObj.set(STATUS, "C");
			dynaObj.set(CREATETIME, new Date());
			dynaObj.set(MODIFYTIME, new Date());
			dynaObj.set(ENABLE, "1");
			dynaObj.set(ACCOUNTID, accountId);
			dynaObj.set("longnumber", number);
			dynaObj.set("creator", userId);

		}

		log.info("registerService, accountId = " + accountId + ", serviceId = " + serviceId);
		Object[] obj = SaveServiceHelper.save(new DynamicObject[] { dynaObj });
		String id = "";
		if (obj != null && obj.length > 0) {
			id = ((DynamicObject) obj[0]).getPkValue().toString();
		}

		return id;
	}

	/**
	 * Reconciles stored printers with the reported map of address to name. Example: stored A and
	 * B, reported {A:"Front", C:"Back"}; A is renamed and updated, B is deleted and C is inserted.
	 * Loading happens outside the transaction. The update, delete and insert share one new
	 * transaction, so a failure rolls back all three and returns false.
	 */
	@Override
	public boolean syncPrinter(String serviceId, Map<String, String> printers) {
		boolean isSuccessful = true;

		log.info("开始同步打印机: serviceId--" + serviceId);

		List<Object> delIds = new ArrayList<>();
		List<String> existAddress = new ArrayList<>();

		DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bos_cloudprinter");

		QFilter filter = new QFilter("serviceId", "=", Long.parseLong(serviceId));

		// The cache lookup supplies only the primary keys; the objects that get updated come from
		// load by those keys.
		Map<Object, DynamicObject> cachePrinters = BusinessDataServiceHelper.loadFromCache("bos_cloudprinter",
				new QFilter[] { filter });

		DynamicObject[] currentObjs = null;
		if (cachePrinters != null && !cachePrinters.isEmpty()) {
			currentObjs = BusinessDataServiceHelper.load(cachePrinters.keySet().toArray(), dt);
			for (DynamicObject o : currentObjs) {
				String pAddress = (String) o.get(PRINTER_ADDRESS);
				// A stored row whose address is missing from the reported map is queued for
				// deletion rather than updated.
				if (printers.containsKey(pAddress)) {
					// 更新名称
					o.set("name", new LocaleString(printers.get(pAddress)));
					o.set(MODIFYTIME, new Date());
					existAddress.add(pAddress);
				} else {
					delIds.add(o.getPkValue());
				}
			}
		}

		List<DynamicObject> newAddress = new ArrayList<>();
		for (Map.Entry<String, String> mp : printers.entrySet()) {
			String printerAddress = mp.getKey();
			DynamicObject dynaObj = null;

			// existAddress holds the addresses matched above, so only reported addresses with no
			// stored row become new printers.
			if (!existAddress.contains(printerAddress)) {
				dynaObj = new DynamicObject(dt);
				dynaObj.set(NUMBER, UUID.randomUUID());
				dynaObj.set("name", new LocaleString(mp.getValue()));
				dynaObj.set(STATUS, "C");
				dynaObj.set(ENABLE, "1");
				dynaObj.set("serviceid", serviceId);
				dynaObj.set(MODIFYTIME, new java.util.Date());
				dynaObj.set(CREATETIME, new java.util.Date());
				dynaObj.set(PRINTER_ADDRESS, printerAddress);

				newAddress.add(dynaObj);
			}
		}

		// requiresNew runs this work in its own transaction, separate from any transaction the
		// caller holds.
		try (TXHandle h = TX.requiresNew("syncprinter")) {
			try {
				if (currentObjs != null && currentObjs.length > 0) {
					SaveServiceHelper.update(currentObjs);
				}

				if (!delIds.isEmpty()) {
					DeleteServiceHelper.delete(dt, delIds.toArray());
				}

				if (!newAddress.isEmpty()) {
					SaveServiceHelper.save(newAddress.toArray(new DynamicObject[newAddress.size()]));
				}

			} catch (Exception e1) {
				h.markRollback();
				isSuccessful = false;

				log.error("同步打印机失败：", e1);
			}
		}

		log.info("完成同步打印机。");

		return isSuccessful;
	}

	/**
	 * Blank arguments return false without touching the database. It returns true only when a row
	 * with that fid changed, and only then removes the task's file from the attachment file
	 * service, if ffilepath is set. jobId must parse as a long.
	 */
	@Override
	public boolean updateStatus(String jobId, String status) {
		boolean result = false;
		if (StringUtils.isNotBlank(jobId) && StringUtils.isNotBlank(status)) {
			String sql = "UPDATE t_bas_printtask SET fprintstatus = ? , FModifyDate = ? WHERE fid=? ";

			List<SqlParameter> params = new ArrayList<SqlParameter>();
			params.add(new SqlParameter(":fprintstatus", Types.VARCHAR, status));
			params.add(new SqlParameter(":FModifyDate", Types.DATE, new Date()));
			params.add(new SqlParameter(":fid", Types.BIGINT, Long.valueOf(Long.parseLong(jobId))));

			int ret = DB.update(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
			if (ret > 0) {
				result = true;
				String filePath = getFilePath(jobId);
				if (StringUtils.isNotBlank(filePath)) {
					FileService fileService = FileServiceFactory.getAttachmentFileService();
					fileService.delete(filePath);
				}
			}
		}

		return result;
	}

	/**
	 * Returns ffilepath from the first matching row, or null when no row matches, because the
	 * handler's null replaces the initial "". Any failure is rethrown as a KDException with the
	 * SQL error code.
	 */
	private String getFilePath(String id) {
		String fpath = "";
		SqlParameter[] paras = { new SqlParameter(":fid", Types.BIGINT, Long.parseLong(id)) };
		String sql = "select ffilepath from t_bas_printtask where fid=?";
		try {
			fpath = DB.query(DBRoute.basedata, sql, paras, new ResultSetHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws Exception {
					String sFdata = null;
					try {
						if (rs.next()) {
							sFdata = rs.getString(1);
						}

					} catch (SQLException e) {
						throw new KDException(e, BosErrorCode.sQL,
								new Object[] { String.format("Error:%s", e.getMessage()) });
					}
					return sFdata;
				}
			});
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.sQL, new Object[0]);
		}

		return fpath;
	}

	/**
	 * The cache is used only when both configKey and cacheId are non-blank. The file service is
	 * tried only when the cache gave no content and a file path exists.
	 */
	private String getContent(String configKey, String cacheId, String filePath) {
		String ret = "";
		TempFileCacheDownloadable cache;
		if (StringUtils.isNotBlank(configKey) && StringUtils.isNotBlank(cacheId)) {

			cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
			TempFileCacheDownloadable.Content content = cache.get(configKey, cacheId);
			if (content != null) {
				try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

					byte[] buff = new byte[100];
					int rc = 0;
					// read returns -1 at end of stream; the "> 0" test ends the loop then, and
					// also on a zero-length read.
					while ((rc = content.getInputStream().read(buff, 0, 100)) > 0) {
						byteStream.write(buff, 0, rc);
					}

					ret = Base64.getEncoder().encodeToString(byteStream.toByteArray());
				} catch (IOException e) {
					log.error(e);
				}
			} else {
				log.info("没有从缓存内获取到打印内容。");
			}
		}

		// A cache hit leaves ret non-blank, so the file is downloaded only as a fallback.
		if (StringUtils.isBlank(ret) && StringUtils.isNotBlank(filePath)) {
			FileService fileService = FileServiceFactory.getAttachmentFileService();
			try (OutputStream baos = new ByteArrayOutputStream()) {
				fileService.download(filePath, baos, "httpclient");
				ret = Base64.getEncoder().encodeToString(((ByteArrayOutputStream) baos).toByteArray());
			} catch (IOException e) {
				log.info("从文件服务器内获取打印内容时，发生异常。" + e.getMessage());
			}
		} else {
			log.info("没有从文件服务器内获取到打印内容。");
		}

		return ret;

	}

	/**
	 * Each element is cast to PrintJob and nulls are kept. The list must be non-empty and its
	 * first element non-null, because that job's template id selects the print metadata whose name
	 * goes to the service.
	 */
	@Override
	public String createPdfUrl(List<Object> mjobs) {
		List<PrintJob> jobs = mjobs.stream().map(p -> {
			return (p == null) ? null : (PrintJob) p;
		}).collect(Collectors.toList());

		NotePrintService printSvr = new NotePrintService();

		PrintJob firstJob = jobs.get(0);
		PrintMetadata printMetadata = (PrintMetadata) MetadataDao.readMeta(firstJob.getTemplateId().toString(),
				MetaCategory.Form);

		return printSvr.createPdfUrl(printMetadata.getName(), jobs);
	}

	/**
	 * Uses the same cast as createPdfUrl, but reads no metadata; para is passed through unchanged.
	 */
	@Override
	public String createXlsUrl(List<Object> mjobs, Map<String, Object> para) {
		List<PrintJob> jobs = mjobs.stream().map(p -> {
			return (p == null) ? null : (PrintJob) p;
		}).collect(Collectors.toList());

		NotePrintService printSvr = new NotePrintService();

		return printSvr.createXlsUrl(jobs, para);
	}

	@Override
	public byte[] createCrossPdf(List<Object> mjobs) {

		List<PrintJob> jobs = mjobs.stream().map(p -> {
			return (p == null) ? null : (PrintJob) p;
		}).collect(Collectors.toList());

		NotePrintService printSvr = new NotePrintService();

		return printSvr.createCrossPdf(jobs);
	}

	/**
	 * Same precondition as the list form of createPdfUrl: the first job's template decides the
	 * metadata name used for the whole batch.
	 */
	@Override
	public boolean createPrintJob(List<Object> mjobs) {

		List<PrintJob> jobs = mjobs.stream().map(p -> {
			return (p == null) ? null : (PrintJob) p;
		}).collect(Collectors.toList());

		NotePrintService printSvr = new NotePrintService();

		PrintJob firstJob = jobs.get(0);
		PrintMetadata printMetadata = (PrintMetadata) MetadataDao.readMeta(firstJob.getTemplateId().toString(),
				MetaCategory.Form);

		return printSvr.createPrintJob(printMetadata.getName(), jobs);
	}

	/**
	 * NotePrintService receives the resolved id, not the number; createPdfBytes and the per-bill
	 * createPdfUrl resolve the template the same way.
	 */
	@Override
	public byte[] createSinglePdf(String pageId, String formId, String templateFromId, Object pkId) {
		// 先根据templateFromId获取其在当前系统中的ID
		String tplId = MetadataDao.getIdByNumber(templateFromId, MetaCategory.Form);
		NotePrintService printSvr = new NotePrintService();
		return printSvr.createSinglePdf(pageId, formId, tplId, pkId);
	}

	@Override
	public byte[] createPdfBytes(String pageId, String formId, String templateFromId, Object billPkId,
			Map<String, List<String>> entryFilterExp) {
		// 先根据templateFromId获取其在当前系统中的ID
		String tplId = MetadataDao.getIdByNumber(templateFromId, MetaCategory.Form);
		NotePrintService printSvr = new NotePrintService();
		return printSvr.createPdfBytes(pageId, formId, tplId, billPkId, entryFilterExp);
	}

	@Override
	public String createPdfUrl(String pageId, String formId, String templateFromId, Object billPkId,
			Map<String, List<String>> entryFilterExp) {
		// 先根据templateFromId获取其在当前系统中的ID
		String tplId = MetadataDao.getIdByNumber(templateFromId, MetaCategory.Form);
		NotePrintService printSvr = new NotePrintService();
		return printSvr.createPdfUrl(pageId, formId, tplId, billPkId, entryFilterExp);
	}

	@Override
	public boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
			String separator, Boolean isShowLastSep) {
		ScriptPrintService printSvr = new ScriptPrintService();
		return printSvr.createScriptPrintJob(formId, billPkId, templatePkId, printerPkId, separator, isShowLastSep);
	}

	/**
	 * isSplitEntry is unboxed before the call, so a null value throws NullPointerException; the
	 * overload above passes no split flag.
	 */
	@Override
	public boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
			String separator, Boolean isShowLastSep, Boolean isSplitEntry) {
		ScriptPrintService printSvr = new ScriptPrintService();
		return printSvr.createScriptPrintJob(formId, billPkId, templatePkId, printerPkId, separator, isShowLastSep,
				isSplitEntry.booleanValue());
	}

	/**
	 * The values map goes to ScriptPrintService unchanged, along with the template and printer
	 * keys.
	 */
	@Override
	public boolean createEasyScriptPrintJob(String formId, Object templatePkId, Object printerPkId,
			Map<String, String> values) {
		ScriptPrintService printSvr = new ScriptPrintService();
		return printSvr.createEasyScriptPrintJob(formId, templatePkId, printerPkId, values);
	}

	@Override
	public String createPrintCommand(String formId, Object schemeId, Object pkId) {
		return "";
	}
}
