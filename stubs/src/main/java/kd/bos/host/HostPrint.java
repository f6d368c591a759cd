// The host's print client: print tasks written down in a JSON file go to the print rendering service by its name
// ("BosPrintService", through the dispatcher), as the print operations and the designer's preview send them; the PDF
// that comes back is saved under target/out/.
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

public class HostPrint {

    /**
     * "print <tasks.json> [lang]": each task is {formId, pkIds, printType ("billForm" or "report"), template (the
     * file of a template as the designer gives it), pageId (default: the form in front), workFlowParams}.
     */
    public static String print(String rest) throws IOException {
        String[] w = rest.trim().split("\\s+");
        String lang = w.length > 1 ? w[1] : "zh_CN";
        List<Object> tasks = new ArrayList<>();
        for (Object item : JSON.parseArray(read(w[0]))) {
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
        byte[] pdf = (byte[]) Services.invoke("BosPrintService", "exportPdf", tasks, lang);
        String name = Paths.get(w[0]).getFileName().toString().replaceFirst("\\.json$", "") + ".pdf";
        Path out = Paths.get("target", "out", name);
        Files.createDirectories(out.getParent());
        Files.write(out, pdf);
        return "PDF of " + new com.lowagie.text.pdf.PdfReader(pdf).getNumberOfPages() + " pages, " + pdf.length + " bytes, saved to " + out;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
