package kd.bos.print.core.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * PDF documents as a whole.
 */
public class PDFUtils {

    /**
     * Writes the pages of the PDFs, in order, as one PDF titled name; the stream is closed after.
     */
    public static void mergeMultiPdf(String name, List<byte[]> pdfs, OutputStream os) {
        Document document = new Document();
        try {
            PdfCopy copy = new PdfCopy(document, os);
            if (name != null) {
                document.addTitle(name);
            }
            document.open();
            for (byte[] pdf : pdfs) {
                PdfReader reader = new PdfReader(pdf);
                for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                    copy.addPage(copy.getImportedPage(reader, i));
                }
                copy.freeReader(reader);
            }
            document.close();
        } catch (DocumentException | IOException e) {
            throw new KDException(e, new ErrorCode("print-exception", "%s"), new Object[] {e.getMessage()});
        } finally {
            try {
                os.close();
            } catch (IOException ignored) {
                // the stream is released as far as it allows
            }
        }
    }
}
