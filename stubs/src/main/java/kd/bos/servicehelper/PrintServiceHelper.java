// Stand-in for the platform's print service helper: it hands the calls on to the print service (the cloud-print
// service IPrintService for print jobs, the old-template service NotePrintService for a template and a data
// provider), by name, as the platform's dispatcher does.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Services;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class PrintServiceHelper {

    private PrintServiceHelper() {
    }

    public static String createPdfUrl(List<?> jobs) {
        return (String) Services.invoke("IPrintService", "createPdfUrl", new ArrayList<Object>(jobs));
    }

    public static String createXlsUrl(List<?> jobs) {
        return createXlsUrl(jobs, null);
    }

    public static String createXlsUrl(List<?> jobs, Map<String, Object> para) {
        return (String) Services.invoke("IPrintService", "createXlsUrl", new ArrayList<Object>(jobs), para);
    }

    /** A template (by number) printed with the data of a provider, as a link to the PDF. */
    public static String createPdfUrl(String pageId, String formId, String templateNumber, String pkId, Object dataProvider) {
        String templateId = MetadataDao.getIdByNumber(templateNumber, MetaCategory.Form);
        Object service = Services.get("NotePrintService");
        try {
            byte[] pdf = (byte[]) Services.invoke("NotePrintService", "createSinglePdf", templateId, dataProvider);
            return (String) service.getClass().getMethod("createPdfUrl", LocaleString.class, byte[].class)
                .invoke(service, new LocaleString(templateNumber), pdf);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bill's script print job on the user's printer. */
    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templatePkId, String separator,
        boolean isShowLastSep, boolean isSplitEntry) {
        return (Boolean) Services.invoke("IPrintService", "createScriptPrintJob", formId, billPkId,
            templatePkId == null ? null : templatePkId.toString(), null, separator, isShowLastSep, isSplitEntry);
    }
}
