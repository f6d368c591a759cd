/*
 * Declares the print operations only as signatures. Overloads differ in how the print is named (a
 * list of jobs, or page, form, template and bill ids) and in what comes back: a URL string, PDF
 * bytes or a success flag.
 */
package kd.bos.mservice.print;

import java.util.List;
import java.util.Map;

/**
 * The cloud print service: what the print client calls (register, sync printers, fetch pending jobs,
 * report their status) and the outputs of old-style templates and script templates for the platform.
 */
public interface IPrintService {

    /**
     * Each pending job comes back as a map of its fields, for one account and print service.
     */
    List<Map<String, Object>> getPrintJobs(String acctId, String serviceId);

    @Deprecated
    boolean syncConfig(String acctId, String serviceId, Map<String, String> printers);

    String registerService(String accountId, String serviceId, String serviceName);

    /**
     * Takes the same printer map as the deprecated syncConfig, without the account id.
     */
    boolean syncPrinter(String serviceId, Map<String, String> printers);

    boolean updateStatus(String jobId, String status);

    String createPdfUrl(List<Object> mjobs);

    String createXlsUrl(List<Object> mjobs, Map<String, Object> para);

    byte[] createCrossPdf(List<Object> mjobs);

    boolean createPrintJob(List<Object> mjobs);

    byte[] createSinglePdf(String pageId, String formId, String templateFromId, Object pkId);

    byte[] createPdfBytes(String pageId, String formId, String templateFromId, Object billPkId,
            Map<String, List<String>> entryFilterExp);

    /**
     * Same inputs as createPdfBytes, but the result is a URL rather than the bytes.
     */
    String createPdfUrl(String pageId, String formId, String templateFromId, Object billPkId,
            Map<String, List<String>> entryFilterExp);

    boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
            String separator, Boolean isShowLastSep);

    /**
     * ScriptPrintService's method with these parameters prints one script per entry row when
     * isSplitEntry is true.
     */
    boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
            String separator, Boolean isShowLastSep, Boolean isSplitEntry);

    /**
     * ScriptPrintService's method with these parameters takes the variable values ready-made and
     * reads no bill.
     */
    boolean createEasyScriptPrintJob(String formId, Object templatePkId, Object printerPkId, Map<String, String> values);

    String createPrintCommand(String formId, Object schemeId, Object pkId);
}
