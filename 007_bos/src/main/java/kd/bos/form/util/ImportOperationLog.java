/*
 * Writes import and export operation records to the application log through one shared instance.
 * Callers take the instance from getInstance and pass createAppLog a form number, an operation
 * name and a description. The method looks up the owning application from the form number, cuts
 * the description to 250 characters and hands the filled AppLogInfo to the log service that was
 * fetched once at construction. The nested OperationEnum holds paired operation names and
 * description templates, some with %s placeholders, that callers can use for those arguments.
 */
package kd.bos.form.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.StringUtils;

public class ImportOperationLog {

    /**
     * Created eagerly during class initialization, so every getInstance call returns this one
     * object and the service lookup in the constructor runs only once per class loader.
     */
    private static ImportOperationLog importOperationLog = new ImportOperationLog();
    /**
     * Log service resolved once through ServiceFactory and reused by every createAppLog call.
     */
    private final ILogService service;
	/**
	 * Private so that getInstance is the only way to reach an instance.
	 */
	private ImportOperationLog() {
	    this.service = ServiceFactory.getService(ILogService.class);
	}
	public static ImportOperationLog getInstance() {
        return importOperationLog;
    }

    /**
     * Builds one log record and submits it at once. bizObjID serves both as the stored business
     * object id and as the form number used to find the application id. Only opDesc is
     * length-limited; opName goes through as given.
     */
    public void createAppLog(String bizObjID, String opName, String opDesc) {
        AppLogInfo appLogInfo = new AppLogInfo();
        // The application id comes from the form-number lookup rather than from the caller, so the
        // record's app id follows whichever application owns that form.
        String appId = BizAppServiceHelp.getAppIdByFormNum(bizObjID);
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(bizObjID);
        appLogInfo.setOpName(opName);
        // Truncation happens before the record reaches the service; for example, a 300-character
        // description is stored as its first 250 characters.
        appLogInfo.setOpDescription(limitLength(opDesc));
        service.addLog(appLogInfo);
    }

    /**
     * Returns null or empty input unchanged and keeps strings of 250 characters or fewer as they
     * are. Longer strings are cut to their first 250 Java chars, so a 251-character input loses
     * only its last char.
     */
    private static String limitLength(String desc){
        // The emptiness check comes first so that a null desc never reaches length().
        if(StringUtils.isNotEmpty(desc) && desc.length()>250){
            desc = desc.substring(0,250);
        }
        return desc;
    }

    /**
     * Pairs each logged operation with a numeric type, an operation name and a description
     * template. In the success and failure pairs, both constants load the name from the same
     * resource key, and only the description differs.
     */
    public enum OperationEnum {
        /**
         * Constants 1 to 30 get their text from ResManager.loadKDString with a resource key and
         * the bos-export project. Because enum constants are built once when the enum is
         * initialized, the stored strings stay fixed after that. Templates containing %s expect
         * one value to be formatted in.
         */
        IMPORT_SUCCESS(1, ResManager.loadKDString("引入", "ImportOperationLog_0", "bos-export", new Object[0]), ResManager.loadKDString("引入执行成功", "ImportOperationLog_1","bos-export", new Object[0])),
        IMPORT_FAIL(2, ResManager.loadKDString("引入", "ImportOperationLog_0","bos-export", new Object[0]), ResManager.loadKDString("引入执行失败", "ImportOperationLog_2","bos-export", new Object[0])),
        UPLOAD_FILE_SUCCESS(3,ResManager.loadKDString("上传文件", "ImportOperationLog_3","bos-export", new Object[0]), ResManager.loadKDString("上传文件%s成功","ImportOperationLog_4","bos-export", new Object[0])),
        UPLOAD_FILE_FAIL(4,ResManager.loadKDString("上传文件", "ImportOperationLog_3","bos-export", new Object[0]),ResManager.loadKDString("上传文件%s失败","ImportOperationLog_5","bos-export", new Object[0])),
        IMPORT_START_SUCCESS(5,ResManager.loadKDString("开始引入", "ImportOperationLog_6","bos-export", new Object[0]),ResManager.loadKDString("开始引入执行成功","ImportOperationLog_7","bos-export", new Object[0])),
        IMPORT_START_FAIL(6,ResManager.loadKDString("开始引入", "ImportOperationLog_6","bos-export", new Object[0]),ResManager.loadKDString("开始引入执行失败","ImportOperationLog_8","bos-export", new Object[0])),
        EXPORT_LIST_SUCCESS(7, ResManager.loadKDString("按列表引出", "ImportOperationLog_9","bos-export", new Object[0]),ResManager.loadKDString("按列表引出执行成功","ImportOperationLog_10","bos-export", new Object[0])),
        EXPORT_LIST_FAIL(8, ResManager.loadKDString("按列表引出", "ImportOperationLog_9","bos-export", new Object[0]),ResManager.loadKDString("按列表引出执行失败","ImportOperationLog_11","bos-export", new Object[0])),
        EXPORT_BY_IMPORT_TEMPLATE_SUCCESS(9,ResManager.loadKDString("按引入模版引出", "ImportOperationLog_12","bos-export", new Object[0]),ResManager.loadKDString("按引入模版引出执行成功","ImportOperationLog_13","bos-export", new Object[0])),
        EXPORT_BY_IMPORT_TEMPLATE_FAIL(10,ResManager.loadKDString("按引入模版引出", "ImportOperationLog_12","bos-export", new Object[0]),ResManager.loadKDString("按引入模版引出执行失败","ImportOperationLog_14","bos-export", new Object[0])),
        EXPORT_BY_EXPORT_TEMPLATE_SUCCESS(11,ResManager.loadKDString("按引出模版引出", "ImportOperationLog_15","bos-export", new Object[0]),ResManager.loadKDString("按引出模版引出执行成功","ImportOperationLog_41","bos-export", new Object[0])),
        EXPORT_BY_EXPORT_TEMPLATE_FAIL(12,ResManager.loadKDString("按引出模版引出", "ImportOperationLog_15","bos-export", new Object[0]),ResManager.loadKDString("按引出模版引出执行失败","ImportOperationLog_16","bos-export", new Object[0])),
        VIEW_IMPORT_RESULT_SUCCESS(13,ResManager.loadKDString("查看引入结果", "ImportOperationLog_17","bos-export", new Object[0]),ResManager.loadKDString("查看引入结果执行成功","ImportOperationLog_18","bos-export", new Object[0])),
        VIEW_IMPORT_RESULT_FAIL(14,ResManager.loadKDString("查看引入结果", "ImportOperationLog_17","bos-export", new Object[0]),ResManager.loadKDString("查看引入结果执行失败","ImportOperationLog_19","bos-export", new Object[0])),
        VIEW_EXPORT_RESULT_SUCCESS(15,ResManager.loadKDString("查看引出结果", "ImportOperationLog_20","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果执行成功","ImportOperationLog_21","bos-export", new Object[0])),
        VIEW_EXPORT_RESULT_FAIL(16,ResManager.loadKDString("查看引出结果", "ImportOperationLog_20","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果执行失败","ImportOperationLog_22","bos-export", new Object[0])),
        DOWNLOAD_FROM_VIEW_EXPORT_RESULT_SUCCESS(17,ResManager.loadKDString("下载", "ImportOperationLog_23","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果下载%s成功","ImportOperationLog_24","bos-export", new Object[0])),
        DOWNLOAD_FROM_VIEW_EXPORT_RESULT_FAIL(18,ResManager.loadKDString("下载", "ImportOperationLog_23","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果下载%s失败","ImportOperationLog_25","bos-export", new Object[0])),
        DOWNLOAD_IMPORT_FILE_FROM_VIEW_IMPORT_RESULT_SUCCESS(19,ResManager.loadKDString("下载引入文件", "ImportOperationLog_26","bos-export", new Object[0]),ResManager.loadKDString("查看引入结果下载引入文件%s成功","ImportOperationLog_27","bos-export", new Object[0])),
        DOWNLOAD_IMPORT_FILE_FROM_VIEW_IMPORT_RESULT_FAIL(20,ResManager.loadKDString("下载引入文件", "ImportOperationLog_26","bos-export", new Object[0]),ResManager.loadKDString("查看引入结果下载引入文件%s失败","ImportOperationLog_28","bos-export", new Object[0])),
        DOWNLOAD_EXPORT_FILE_FROM_VIEW_EXPORT_RESULT_SUCCESS(21,ResManager.loadKDString("下载引出文件", "ImportOperationLog_29","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果下载引出文件%s成功","ImportOperationLog_30","bos-export", new Object[0])),
        DOWNLOAD_EXPORT_FILE_FROM_VIEW_EXPORT_RESULT_FAIL(22,ResManager.loadKDString("下载引出文件", "ImportOperationLog_29","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果下载引出文件%s失败","ImportOperationLog_31","bos-export", new Object[0])),
        EXPORT_ERROR_DATA_FROM_VIEW_EXPORT_RESULT_SUCCESS(23,ResManager.loadKDString("导出错误数据", "ImportOperationLog_32","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果导出错误数据%s成功","ImportOperationLog_33","bos-export", new Object[0])),
        EXPORT_ERROR_DATA_FROM_VIEW_EXPORT_RESULT_FAIL(24,ResManager.loadKDString("导出错误数据", "ImportOperationLog_32","bos-export", new Object[0]),ResManager.loadKDString("查看引出结果导出错误数据%s失败","ImportOperationLog_34","bos-export", new Object[0])),
        EXPORT_ERROR_DATA_FROM_IMPORT_STOP_SUCCESS(25,ResManager.loadKDString("导出Excel错误数据", "ImportOperationLog_35","bos-export", new Object[0]),ResManager.loadKDString("引入中止导出Excel错误数据%s成功","ImportOperationLog_36","bos-export", new Object[0])),
        EXPORT_ERROR_DATA_FROM_IMPORT_STOP_FAIL(26,ResManager.loadKDString("导出Excel错误数据", "ImportOperationLog_35","bos-export", new Object[0]),ResManager.loadKDString("引入中止导出Excel错误数据%s失败","ImportOperationLog_37","bos-export", new Object[0])),
        /**
         * Uses the same name key, ImportOperationLog_17, as VIEW_IMPORT_RESULT_SUCCESS and
         * VIEW_IMPORT_RESULT_FAIL, so all four constants log under the same operation name.
         */
        VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_SUCCESS(27,ResManager.loadKDString("查看引入结果", "ImportOperationLog_17","bos-export", new Object[0]),ResManager.loadKDString("引入中止查看引入结果执行成功","ImportOperationLog_38","bos-export", new Object[0])),
        VIEW_IMPORT_RESULT_FROM_IMPORT_STOP_FAIL(28,ResManager.loadKDString("查看引入结果", "ImportOperationLog_17","bos-export", new Object[0]),ResManager.loadKDString("引入中止查看引入结果执行失败","ImportOperationLog_39","bos-export", new Object[0])),
        IMPORT_AGAIN_FROMIMPORT_STOP_SUCCESS(29,ResManager.loadKDString("继续引入", "ImportOperationLog_40","bos-export", new Object[0]),ResManager.loadKDString("引入中止继续引入执行成功","ImportOperationLog_42","bos-export", new Object[0])),
        IMPORT_AGAIN_FROMIMPORT_STOP_FAIL(30,ResManager.loadKDString("继续引入", "ImportOperationLog_40","bos-export", new Object[0]),ResManager.loadKDString("引入中止继续引入执行失败","ImportOperationLog_43","bos-export", new Object[0])),
        /**
         * Constants 31 to 37 hold literal strings and skip the resource lookup, so their text does
         * not go through ResManager. IMPORT_RESULT's template has two %s placeholders,
         * IMPORT_NOPERMISSION_FAIL has none, and each of the others has one.
         */
        IMPORT_RESULT_SUCCESS(31, "开始引入","引入数据成功%s条"),
        IMPORT_RESULT_FAIL(32, "开始引入","引入数据失败，引入%s条"),
        IMPORT_RESULT(33, "开始引入","引入数据成功%s条，失败%s条"),
        EXPORT_LIST_RESULT(34, "按列表引出","按列表引出数据成功%s条"),
        EXPORT_BY_IMPORT_TEMPLATE_RESULT(35, "按引入模版引出","按引入模板引出数据成功%s条"),
        EXPORT_BY_EXPORT_TEMPLATE_RESULT(36, "按引出模版引出","按引出模板引出数据成功%s条"),
        IMPORT_NOPERMISSION_FAIL(37, "开始引入","引入失败，操作员没有引入权限");

        /**
         * Numeric code from 1 to 37, distinct for each constant; no accessor in this enum returns
         * it.
         */
        private int type;
        private String opName;
        /**
         * Description template, possibly containing %s placeholders for the caller to fill.
         */
        private String opDescFormat;

        OperationEnum(int type, String opName, String opDescFormat) {
            this.type = type;
            this.opName = opName;
            this.opDescFormat = opDescFormat;
        }

        public String getOpName() {
            return opName;
        }

        /**
         * Returns the template unformatted; nothing in this class fills its placeholders before
         * createAppLog stores the description.
         */
        public String getOpDescFormat() {
            return opDescFormat;
        }
    }
}
