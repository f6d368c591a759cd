// The host's print client: print tasks written down in a JSON file go to the print rendering service by its name
// ("BosPrintService", through the dispatcher), as the print operations and the designer's preview send them; the PDF
// that comes back is saved under target/out/. The spreadsheet print ("xls") lays the tasks' pages out with the
// rendering service's own export steps and hands them to the engine's spreadsheet output, as the old print pipeline
// of the print operations (006) does. An old-style template's pages can be drawn as images (the old engine's
// picture output, which no operation asks for).
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.print.api.PrintTask;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.core.ctrl.print.io.XlsExport;
import kd.bos.print.service.dataprovider.QueryDataProvider;
import kd.bos.print.service.helper.ExportService;
import kd.bos.print.service.helper.PrintJob;

public class HostPrint {

    /**
     * "print <tasks.json> [lang]": each task is {formId, pkIds, printType ("billForm" or "report"), template (the
     * file of a template as the designer gives it), pageId (default: the form in front), workFlowParams}.
     */
    public static String print(String rest) throws IOException {
        String[] w = rest.trim().split("\\s+");
        String lang = w.length > 1 ? w[1] : "zh_CN";
        List<Object> tasks = tasks(w[0], lang);
        byte[] pdf = (byte[]) Services.invoke("BosPrintService", "exportPdf", tasks, lang);
        String name = Paths.get(w[0]).getFileName().toString().replaceFirst("\\.json$", "") + ".pdf";
        Path out = Paths.get("target", "out", name);
        Files.createDirectories(out.getParent());
        Files.write(out, pdf);
        return "PDF of " + new com.lowagie.text.pdf.PdfReader(pdf).getNumberOfPages() + " pages, " + pdf.length + " bytes, saved to " + out;
    }

    /**
     * "xls <tasks.json> [lang] [turnoffpaging=true] [removemargin=true]": the tasks' pages as one workbook, saved as
     * target/out/&lt;tasks file name&gt;.xlsx; a bill form's task gives a job per bill, a report's one job.
     */
    public static String xls(String rest) throws IOException {
        String[] w = rest.trim().split("\\s+");
        String lang = w.length > 1 && !w[1].contains("=") ? w[1] : "zh_CN";
        Map<String, Object> para = new java.util.HashMap<>();
        for (String kv : w) {
            if (kv.contains("=")) {
                para.put(kv.substring(0, kv.indexOf('=')), Boolean.valueOf(kv.substring(kv.indexOf('=') + 1)));
            }
        }
        List<PrintJob> jobs = new ArrayList<>();
        for (Object item : tasks(w[0], lang)) {
            PrintTask task = (PrintTask) item;
            boolean report = "report".equals(task.getPrintType());
            for (Object pkId : report ? java.util.Collections.singletonList((Object) "") : task.getPkIds()) {
                PrintJob job = new PrintJob();
                job.setFormId(task.getFormId());
                job.setMetadata(task.getMetadata());
                job.setPkId(pkId);
                job.setName(task.getMetadata().getName().getLocaleValue());
                job.setDataProvider(new QueryDataProvider());
                job.setPageId(task.getPageId());
                job.setPrintType(task.getPrintType());
                job.setWorkFlowParams(task.getWorkFlowParams());
                jobs.add(job);
            }
        }
        byte[] xlsx = new XlsExportService(lang).export(jobs, para);
        Path out = Paths.get("target", "out", Paths.get(w[0]).getFileName().toString().replaceFirst("\\.json$", "") + ".xlsx");
        Files.createDirectories(out.getParent());
        Files.write(out, xlsx);
        return "workbook of " + jobs.size() + " jobs, " + xlsx.length + " bytes, saved to " + out;
    }

    /** The rendering service's export steps with the spreadsheet output in place of the PDF. */
    private static final class XlsExportService extends ExportService {
        XlsExportService(String lang) {
            super(lang);
        }

        byte[] export(List<PrintJob> jobs, Map<String, Object> para) {
            prepareCrossPrint(jobs);
            java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
            getNotePrinter().getPrinter().getIOManager().export(new XlsExport(os, para), jobs.get(0).getName());
            return os.toByteArray();
        }
    }

    private static List<Object> tasks(String file, String lang) throws IOException {
        List<Object> tasks = new ArrayList<>();
        for (Object item : JSON.parseArray(read(file))) {
            JSONObject t = (JSONObject) item;
            PrintTask task = new PrintTask();
            task.setFormId(t.getString("formId"));
            task.setPkIds(new ArrayList<>(t.getJSONArray("pkIds")));
            task.setPrintType(t.getString("printType"));
            HostView front = HostView.current();
            task.setPageId(t.containsKey("pageId") ? t.getString("pageId") : front == null ? "" : front.getPageId());
            if (t.containsKey("workFlowParams")) {
                task.setWorkFlowParams(t.getObject("workFlowParams", Map.class));
            }
            task.setMetadata(PrintMetadataUtil.parseMetadata(read(t.getString("template")), lang));
            tasks.add(task);
        }
        return tasks;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /**
     * "call kd.bos.host.HostPrint oldTemplateImages &lt;template number&gt; &lt;form&gt; &lt;bill keys, comma-separated&gt;": the
     * old engine draws the template's pages for the bills as images, saved as target/out/&lt;number&gt;-&lt;n&gt;.png.
     */
    public static String oldTemplateImages(String templateNumber, String formId, String pks) throws IOException {
        String tplId = kd.bos.metadata.dao.MetadataDao.getIdByNumber(templateNumber, kd.bos.metadata.dao.MetaCategory.Form);
        kd.bos.metadata.form.PrintMetadata meta = (kd.bos.metadata.form.PrintMetadata) kd.bos.metadata.dao.MetadataDao.readMeta(tplId,
            kd.bos.metadata.dao.MetaCategory.Form);
        List<Object> keys = new ArrayList<>();
        for (String pk : pks.split(",")) {
            keys.add(Long.valueOf(pk.trim()));
        }
        List<java.awt.image.BufferedImage> images = new com.dornemex.bos.ctrl.helper.ExportService()
            .exportJpg(meta, kd.bos.servicehelper.print.NotePrintService.createDataProvider("", formId, meta, keys));
        StringBuilder sb = new StringBuilder(images.size() + " images");
        for (int i = 0; i < images.size(); i++) {
            Path out = Paths.get("target", "out", templateNumber + "-" + (i + 1) + ".png");
            Files.createDirectories(out.getParent());
            javax.imageio.ImageIO.write(images.get(i), "png", out.toFile());
            sb.append(i == 0 ? ": " : ", ").append(images.get(i).getWidth()).append('x').append(images.get(i).getHeight()).append(' ').append(out);
        }
        return sb.toString();
    }
}
