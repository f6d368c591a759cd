package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.IImportDataPlugin;
import kd.bos.entity.plugin.ImportLogger;

/**
 * The default batch import. One instance is submitted twice to the import pool and takes the next of its roles
 * on each run: "resolveExcel" parses the uploaded files into the context's queues (BatchImportSheetHandler),
 * "importData" saves the queued bills as they come (ImportEngine) and reports the progress into the dialog's page
 * cache. Entry batches are on when bos.importing.entry.batchsize (rows per batch) is set.
 */
public class BatchImportPlugin implements IImportDataPlugin, Runnable {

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
            BatchImportSheetHandler handler = new BatchImportSheetHandler(ctx, type, url, ctx.getOption(), heartbeat);
            handlers.put(url, handler);
            ImportEngine.parse(url, handler, ctx.getLogger(url), ctx::feedbackProgress, () -> ctx.setResolveComplete(url));
        }
    }

    private void importData() {
        ImportEngine engine = new ImportEngine(type, ctx.getBillFormId(), ctx.getOpSaveKey(), ctx.getOption(), ctx.getLogId());
        Map<String, ImportLogger> loggers = new LinkedHashMap<>();
        for (String url : ctx.getAllUrls()) {
            loggers.put(url, ctx.getLogger(url));
        }
        engine.importFiles(loggers, ctx::getDataQueue, ctx::isResolveComplete, heartbeat, ctx::feedbackProgress,
            url -> () -> {
                // the parser stops too
                BatchImportSheetHandler handler = handlers.get(url);
                if (handler != null) {
                    handler.setInterrupt(true);
                }
            }, ctx.isNewFormat());
    }
}
