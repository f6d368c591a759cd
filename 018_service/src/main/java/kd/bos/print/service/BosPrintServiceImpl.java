/*
 * Builds one PDF from a list of print tasks. Each task is turned into print jobs: a bill-form task
 * gives one job per primary key, a report task gives one job with an empty key, and any other
 * print type gives none. All jobs of one task share a single QueryDataProvider. The full job list
 * then goes to ExportService, which writes the PDF into an in-memory stream. The bytes are
 * returned, and any failure is logged and rethrown as a KDBizException.
 */
package kd.bos.print.service;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.service.dataprovider.QueryDataProvider;
import kd.bos.print.service.helper.ExportService;
import kd.bos.print.service.helper.PrintJob;
import kd.bos.util.StringUtils;

public class BosPrintServiceImpl implements BosPrintService {

    private Log log = LogFactory.getLog(BosPrintServiceImpl.class);

    @Override
    public byte[] exportPdf(List<Object> taskList, String lang) {

        // Casts each element to PrintTask and keeps nulls, so the loop below can skip them; an
        // element of any other type fails here, outside the try block.
        List<PrintTask> tasks = taskList.stream().map(item -> {
            if (item == null) {
                return null;
            }
            return (PrintTask) item;
        }).collect(Collectors.toList());

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             PrintStream ps = new PrintStream(baos)) {
            // Jobs from every task are collected here and exported together, in task order, as one
            // document.
            List<PrintJob> jobs = new ArrayList<>();
            for (PrintTask task : tasks) {
                if (task == null) {
                    continue;
                }
                // each template's jobs load their data with that template's plug-ins
                QueryDataProvider dataProvider = new QueryDataProvider();
                PrintMetadata metadata = task.getMetadata();
                // Takes the template name for the requested language and falls back to the default
                // value when that translation is blank.
                String tplName = metadata.getName().get(lang);
                if (StringUtils.isBlank(tplName)) {
                    tplName = metadata.getName().getDefaultValue();
                }
                String printType = task.getPrintType();
                // Example: a billForm task with three pkIds adds three jobs that differ only in
                // pkId.
                if ("billForm".equals(printType)) {
                    List<Object> pkIds = task.getPkIds();
                    for (Object pkId : pkIds) {
                        PrintJob job = new PrintJob();
                        job.setFormId(task.getFormId());
                        job.setMetadata(metadata);
                        job.setPkId(pkId);
                        job.setName(tplName);
                        job.setWorkFlowParams(task.getWorkFlowParams());
                        job.setDataProvider(dataProvider);
                        job.setPageId(task.getPageId());
                        job.setPrintType(printType);
                        jobs.add(job);
                    }
                }else if ("report".equals(printType)) {
                    // A report prints the whole report once, so it gets a single job with an empty
                    // pkId.
                    PrintJob job = new PrintJob();
                    job.setFormId(task.getFormId());
                    job.setMetadata(metadata);
                    job.setPkId("");
                    job.setName(tplName);
                    job.setWorkFlowParams(task.getWorkFlowParams());
                    job.setDataProvider(dataProvider);
                    job.setPageId(task.getPageId());
                    job.setPrintType(printType);
                    jobs.add(job);
                }
            }

            // Also reached when every task is null or of an unknown print type; the exception is
            // caught below and rethrown as a new KDBizException with the same message.
            if (jobs.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("没有数据需要打印。", "AbstractPrint_1",
                        "bos-print-service"));
            }

            ExportService expSrv = new ExportService(lang);
            expSrv.exportPdf(jobs, ps);
            return baos.toByteArray();
        } catch (Exception exception) {
            log.error(exception);
            throw new KDBizException(exception.getMessage());
        }
    }
}
