package kd.bos.form.plugin.impt;

import java.io.InputStream;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The import through an ImportConfig, which the dialog builds when its ImportPlugin names a custom plug-in: two
 * tasks share the config, "resolveExcel" parses each file into its queue (ImportSheetHandler), "importData" saves
 * the queued bills (ImportEngine) with the config's options and reports into the dialog's page cache.
 */
public class ImportDataTask implements Runnable {

    private static final Log log = LogFactory.getLog(ImportDataTask.class);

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
            try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
                ExcelReader.read(in, new ImportSheetHandler(conf, url, conf.getDataQueues().get(url)));
            } catch (KDBizException e) {
                conf.feedbackProgress(0, file.getValue(), e.getMessage());
            } catch (Exception e) {
                log.error(e);
                conf.feedbackProgress(0, file.getValue(), e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                conf.setComplete(url);
            }
        }
    }

    private void importData() {
        String billFormId = conf.getEntityType().getName();
        ImportEngine engine = new ImportEngine(conf.getEntityType(), billFormId, conf.getOpSave(), conf.getOption(), conf.getLogId());
        String err = null;
        for (Map.Entry<String, ImportLogger> file : conf.getUrlLoggers().entrySet()) {
            String url = file.getKey();
            try {
                engine.consume(conf.getDataQueues().get(url), file.getValue(), () -> conf.isComplete(url), null,
                    conf::feedbackProgress, () -> { });
            } catch (Exception e) {
                log.error(e);
                err = e.getMessage();
            }
            engine.finish(url, file.getValue(), conf.isNewFormat());
        }
        engine.saveLog(conf.getUrlLoggers(), engine.isSuspended() || err != null);
        for (ImportLogger logger : conf.getUrlLoggers().values()) {
            conf.feedbackProgress(100, logger, err);
        }
    }
}
