// The platform's web action form/export.do, which no part holds: the empty Excel template of an entity (by an
// import template when templateid is given), built by ListDataExporter from the metadata service's export layout
// and served as a download named by the filename parameter.
package kd.bos.host;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.MemoryTempFileCache;
import kd.bos.mvc.export.ListDataExporter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.export.ExportWriterFormat;

public class HostFormExport {

    static void export(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String formId = request.getParameter("formid");
        String templateId = request.getParameter("templateid");
        String fileName = request.getParameter("filename") == null ? formId + ".xlsx" : request.getParameter("filename");
        String json = ServiceFactory.getService(MetadataService.class).getExportWriter(formId,
            templateId == null || templateId.isEmpty() ? 0L : Long.parseLong(templateId), request.getParameter("extenddata"),
            request.getParameter("routeappid"));
        List<ExportWriterFormat> formats = JSON.parseArray(json, ExportWriterFormat.class);
        ListDataExporter exporter = new ListDataExporter("sheet1", formats, false);
        exporter.clear();
        String url = exporter.flush(fileName.replaceFirst("\\.xlsx$", ""), 7200);
        Object[] file = MemoryTempFileCache.find(url);
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.addHeader("Content-Disposition", "attachment;filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        response.getOutputStream().write((byte[]) file[1]);
    }
}
