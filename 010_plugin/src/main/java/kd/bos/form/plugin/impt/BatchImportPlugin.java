package kd.bos.form.plugin.impt;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.IImportDataPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The default batch import. One instance is submitted twice to the import pool and takes the next of its roles
 * on each run: "resolveExcel" parses the uploaded files into the context's queues (BatchImportSheetHandler),
 * "importData" saves the queued bills as they come (ImportEngine) and reports the progress into the dialog's page
 * cache. Entry batches are on when bos.importing.entry.batchsize (rows per batch) is set.
 */
public class BatchImportPlugin implements IImportDataPlugin, Runnable {

    private static final Log log = LogFactory.getLog(BatchImportPlugin.class);

    private RequestContext rc;
    private ImportContext ctx;
    private final ConcurrentLinkedQueue<String> roles = new ConcurrentLinkedQueue<>();
    private final HeartBeat heartbeat = new HeartBeat();
    private final Map<String, BatchImportSheetHandler> handlers = new java.util.concurrent.ConcurrentHashMap<>();
    private MainEntityType type;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> roles) {
        this.rc = rc;
        this.ctx = ctx;
        this.roles.addAll(roles);
        this.type = EntityMetadataCache.getDataEntityType(ctx.getBillFormId());
        int entryBatch = Integer.getInteger("bos.importing.entry.batchsize", 0);
        if (entryBatch > 0) {
            ctx.setBatchByEntry(true);
            ctx.setBatchEntryRowSize(entryBatch);
        }
        return this;
    }

    @Override
    public void run() {
        RequestContext.set(rc);
        String role = roles.poll();
        if ("resolveExcel".equals(role)) {
            resolveExcel();
        } else if ("importData".equals(role)) {
            importData();
        }
    }

    private void resolveExcel() {
        for (String url : ctx.getAllUrls()) {
            ImportLogger logger = ctx.getLogger(url);
            BatchImportSheetHandler handler = new BatchImportSheetHandler(ctx, type, url, ctx.getOption(), heartbeat);
            handlers.put(url, handler);
            try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
                ExcelReader.read(in, handler);
            } catch (KDBizException e) {
                ctx.feedbackProgress(0, logger, e.getMessage());
            } catch (Exception e) {
                log.error(e);
                ctx.feedbackProgress(0, logger, e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                ctx.setResolveComplete(url);
            }
        }
    }

    private void importData() {
        ImportEngine engine = new ImportEngine(type, ctx.getBillFormId(), ctx.getOpSaveKey(), ctx.getOption(), ctx.getLogId());
        Map<String, ImportLogger> loggers = new LinkedHashMap<>();
        String err = null;
        for (String url : ctx.getAllUrls()) {
            ImportLogger logger = ctx.getLogger(url);
            loggers.put(url, logger);
            try {
                engine.consume(ctx.getDataQueue(url), logger, () -> ctx.isResolveComplete(url), heartbeat,
                    ctx::feedbackProgress, () -> {
                        // the parser stops too
                        BatchImportSheetHandler handler = handlers.get(url);
                        if (handler != null) {
                            handler.setInterrupt(true);
                        }
                    });
            } catch (Exception e) {
                log.error(e);
                err = e.getMessage();
            }
            engine.finish(url, logger, ctx.isNewFormat());
        }
        engine.saveLog(loggers, engine.isSuspended() || err != null);
        for (ImportLogger logger : loggers.values()) {
            ctx.feedbackProgress(100, logger, err);
        }
    }
}
