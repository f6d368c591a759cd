/*
 * At the start of each PDF page, the page size held by HtmlContext is applied to the document.
 */
package kd.bos.print.core.html.page;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.print.core.utils.HtmlContext;

public class CusPdfPageEventHelper extends PdfPageEventHelper{
	
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		// Writes a trace line to standard output whenever a document is opened with this helper.
		System.out.println("onOpenDocument");
	}
	@Override
	public void onStartPage(PdfWriter writer, Document document) {
		// The size is read anew at each page start, so changing it in HtmlContext between pages
		// changes the size set for later pages.
		Rectangle currentRectange = HtmlContext.get().getPageSize();
		document.setPageSize(currentRectange);
		System.out.println("onStartPage");
	}
	
}
