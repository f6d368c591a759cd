package kd.bos.form.plugin.impt;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;

/**
 * The import through an ImportConfig, which the dialog builds when its ImportPlugin names a custom plug-in: two
 * tasks share the config, "resolveExcel" parses each file into its queue (ImportSheetHandler), "importData" saves
 * the queued bills (ImportEngine) with the config's options and reports into the dialog's page cache.
 */
public class ImportDataTask implements Runnable {

    private final RequestContext rc;
    private final ImportConfig conf;
    private final String role;

    public ImportDataTask(RequestContext rc, ImportConfig conf, String role) {
        this.rc = rc;
        this.conf = conf;
        this.role = role;
    }

    /** The page-cache key under which the dialog keeps its import log's id. */
    public static String getCacheKey(String billFormId, String pageId) {
        return "importlog_" + billFormId + "_" + pageId;
    }

    @Override
    public void run() {
        RequestContext.set(rc);
        if ("resolveExcel".equals(role)) {
            resolveExcel();
        } else if ("importData".equals(role)) {
            importData();
        }
    }

    private void resolveExcel() {
        for (Map.Entry<String, ImportLogger> file : conf.getUrlLoggers().entrySet()) {
            String url = file.getKey();
            ImportEngine.parse(url, new ImportSheetHandler(conf, url, conf.getDataQueues().get(url)), file.getValue(),
                conf::feedbackProgress, () -> conf.setComplete(url));
        }
    }

    private void importData() {
        String billFormId = conf.getEntityType().getName();
        ImportEngine engine = new ImportEngine(conf.getEntityType(), billFormId, conf.getOpSave(), conf.getOption(), conf.getLogId());
        engine.importFiles(conf.getUrlLoggers(), url -> conf.getDataQueues().get(url), conf::isComplete, null, conf::feedbackProgress,
            url -> () -> { }, conf.isNewFormat());
    }
}
