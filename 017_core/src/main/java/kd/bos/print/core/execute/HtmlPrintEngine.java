/*
 * Turns one or more runtime print models into a PDF written to the caller's stream, going through
 * HTML on the way. For each model, the design pages are translated into page widgets and each
 * widget is rendered to HTML by an exporter. The markup is then wrapped into a document and
 * converted to PDF through a temporary file. Page size and print info are stored in HtmlContext
 * before rendering and read back when the document head is built, so that setup must come first.
 * With more than one model, each PDF is rendered into memory and the results are merged into one.
 */
package kd.bos.print.core.execute;

import com.lowagie.text.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.kdf.util.render.util.Tools;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.exporter.R1PrintW2HTMLExporter;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.execute.importer.R1PrintD2WImporter;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.utils.HTMLUtils;
import kd.bos.print.core.utils.HtmlContext;
import kd.bos.print.core.utils.HtmlExportUtils;
import kd.bos.print.core.utils.PDFUtils;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.StringUtils;

public class HtmlPrintEngine {
    private static final int INITE_ARRAY_SIZE = 10;
    private static final Log log = LogFactory.getLog(HtmlPrintEngine.class);

    public HtmlPrintEngine() {
    }

    /**
     * An empty list fails at get(0). With two or more models, each one is rendered to its own byte
     * buffer, and the buffers are merged in list order under the first model's PDF name. A single
     * model writes straight to outputStream with no merge.
     */
    public void execute(List<RuntimeModel> runtimeModels, OutputStream outputStream) {
        RuntimeModel firstModel = runtimeModels.get(0);
        if (runtimeModels.size() > 1) {
            List<byte[]> list = new ArrayList(10);
            Iterator modelIterator = runtimeModels.iterator();

            while(modelIterator.hasNext()) {
                RuntimeModel runtimeModel = (RuntimeModel)modelIterator.next();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                this.execute(runtimeModel, byteStream);
                list.add(byteStream.toByteArray());
            }

            PDFUtils.mergeMultiPdf(runtimeModels.get(0).getPdfName(), list, outputStream);
        } else {
            this.execute(runtimeModels.get(0), outputStream);
        }

    }

    /**
     * Read in the page loop of the private execute: while it is true, rendering stops once the
     * first imported page has been appended.
     */
    private boolean onlyOnePage = true;

    private void execute(RuntimeModel runtimeModel, OutputStream outputStream) throws PrintException {
        ReportModel mo = runtimeModel.getReportModel();
        R1PrintInfo pi = mo.getR1PrintInfo();
        Rectangle pageSize = HTMLUtils.getPageSize(pi);
        // htmlToPdfStream reads this print info back from HtmlContext to build the page style, so
        // it must be set before the PDF step.
        HtmlContext.get().setPageSize(pageSize);
        HtmlContext.get().setPrintInfo(pi);
        List<PWPage> pwPages = this.importPage(runtimeModel);
        StringBuilder pageBuilder = new StringBuilder();
        Iterator pageIterator = pwPages.iterator();

        while(pageIterator.hasNext()) {
            PWPage page = (PWPage)pageIterator.next();
            R1PrintW2HTMLExporter w2HTML = null;
            try {
                w2HTML = new R1PrintW2HTMLExporter();
            } catch (ExportException e) {
                throw new PrintException("-1", e);
            }

            // A new helper is built for every page from the same runtime model.
            ExecuteHelper executeHelper = new ExecuteHelper(runtimeModel);
            String pageHtml = w2HTML.translate(page, executeHelper);
            // The break marker goes only between pages: it is skipped while nothing has been
            // appended yet, so the first page never gets one.
            if (!"".equals(pageBuilder.toString())) {
                pageBuilder.append("<div style=\"page-break-after:always\"></div>");
            }

            pageBuilder.append(pageHtml);
            if (this.onlyOnePage) {
                break;
            }
        }

        String prtHtml = pageBuilder.toString();
        log.info("2HTML" + prtHtml);
        // The page markup is coded for the XML parser before conversion, so an '&' and the
        // character references in text and tags print as written.
        prtHtml=Tools.xmlCode(prtHtml);
        this.htmlToPdfStream(runtimeModel.getPdfName(), prtHtml, outputStream);
    }

    /**
     * Wraps the pages in a full document: the page style from the print info goes in the head, the
     * title is printTitle, coded as XML text, plus ".pdf", and the body font is SimSun.
     */
    private void htmlToPdfStream(String printTitle, String prtHtml, OutputStream outputStream) {
        StringBuilder sb = new StringBuilder();
        R1PrintInfo printInfo = HtmlContext.get().getPrintInfo();
        String pageStyle = HTMLUtils.getPageHtmlString(printInfo);
        sb.append("<html><head>").append(pageStyle).append("<title>");
        sb.append(StringEscapeUtils.escapeXml10(printTitle)).append(".pdf");
        sb.append("</title>").append("</head><body style=\"font-family:宋体,SimSun\">");
        sb.append(prtHtml);
        sb.append("</body></html>");

        try {
            File destFile;
            String xhtml = sb.toString();
            // destFile stays null until a name is chosen, so a failure before that point skips the
            // delete in finally.
            destFile = null;

            try {
                // When the tenant's html.log.out property is true, the full document is also saved
                // under an 11-digit random name.
                if (this.getOutPutHtml(RequestContext.get().getTenantId())) {
                    FileUtil.saveString2File(StringUtils.randomNumber(11) + ".html", sb.toString());
                }

                // With filepath empty, destFile is a relative path of 15 random digits plus .pdf,
                // resolved against the working directory. The same path and name are passed to
                // saveXhtml2PDF, so the stream below reads the file it produced.
                String filepath = "";
                String rand = StringUtils.randomNumber(15);
                String fileName = rand + ".pdf";
                destFile = new File(filepath + fileName);
                HtmlExportUtils.saveXhtml2PDF(xhtml, filepath, fileName);
                // The try-with-resources closes the file before the finally block deletes it.
                try (InputStream inputStream = new FileInputStream(destFile)) {
                    HtmlExportUtils.convertInputStream2OutputStream(inputStream, outputStream);
                }
            } catch (FileNotFoundException e) {
                // The message carries the temporary path. Like every other failure, it reaches the
                // outer catch, where it is logged and rethrown as a RuntimeException.
                throw new RuntimeException(destFile + " FileNotFoundException error:" + e.getMessage(), e);
            } finally {
                // Runs on both success and failure, so the temporary PDF is removed whenever it
                // was created.
                if (destFile != null && destFile.exists()) {
                    FileUtil.delete(destFile);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Only a non-empty value that equals true after trimming, in any case, turns the dump on: "
     * TRUE " gives true, while a missing or empty property, or "yes", gives false.
     */
    private boolean getOutPutHtml(String tenantId) {
        boolean isNeed = false;
        String flag = SystemPropertyUtils.getProptyByTenant("html.log.out", tenantId);
        if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(flag) && "true".equalsIgnoreCase(flag.trim())) {
            isNeed = true;
        }

        return isNeed;
    }

    /**
     * One importer, built from the model's plugin proxy and pk id, translates every design page;
     * if building it fails, the error is wrapped in a PrintException with code "-1". The output
     * keeps design page order, and each page carries over its design footer height.
     */
    private List<PWPage> importPage(RuntimeModel runtimeModel) throws PrintException {
        R1PrintD2WImporter d2w = null;
        try {
            d2w = new R1PrintD2WImporter(runtimeModel.getPluginProxy(), runtimeModel.getPkId());
        } catch (Exception e) {
            throw new PrintException("-1", e);
        }

        List<IR1Page> designPages = runtimeModel.getReportModel().getPages();
        List<PWPage> pwPages = new ArrayList(10);
        Iterator designPageIterator = designPages.iterator();

        while(designPageIterator.hasNext()) {
            IR1Page designPage = (IR1Page)designPageIterator.next();
            IPrintWidget widget = d2w.translate(designPage);
            PWPage pwp = (PWPage)widget;
            pwp.setFooterHeight(designPage.getFooterHeight());
            pwPages.add(pwp);
        }

        return pwPages;
    }
}
