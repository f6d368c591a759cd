/*
 * Draws a running header and footer on every page of a PDF through the lowagie library's
 * page-event callbacks. The writer calls onOpenDocument once to reserve a small template. It calls
 * onEndPage after each page to draw the title, print date, printing user and current page number,
 * and to place that template. It calls onCloseDocument once at the end to write the total into the
 * template, so every page shows the same total. That total comes from the pageNumber field, which
 * starts at 1 and is set by the caller.
 */
package kd.bos.mvc.export;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fs.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PdfHeaderFooter extends PdfPageEventHelper{
	
	private static final Log log=LogFactory.getLog(PdfHeaderFooter.class);
    private static final String BOS_FORM_MVC = "bos-form-mvc";
	private String headerText = "";
	private int headerFontSize = 12;		//页眉文本尺寸
    private int footerFontSize = 12;		//页脚文本尺寸
    private PdfTemplate footerTmp;		//总页数模版
    /**
     * This must be set before the first page ends, because onEndPage measures and draws all text
     * with it; the no-argument constructor leaves it null.
     */
    private BaseFont bf = null; 		//字体
    private Font fontDetail = null;
    private int pageNumber = 1;
	
    public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public PdfHeaderFooter() {
        
    }
    public PdfHeaderFooter(BaseFont bf, int headerFontSize, int footerFontSize,Rectangle pageSize){
    	this.bf = bf;
    	this.headerFontSize=headerFontSize;
    	this.footerFontSize=footerFontSize;
    }

    public PdfHeaderFooter(String title,int headerFontSize, int footerFontSize,Rectangle pageSize){
    	try {
    		// A font creation failure is only logged, which leaves bf null.
    		this.bf = ListPdfExporter.createBaseFont();
    	} catch (Exception e) {
    		log.error(e);
    	}
    	this.headerText=title;
    	this.headerFontSize=headerFontSize;
    	this.footerFontSize=footerFontSize;
    }
    
    public void setHeaderText(String text) {
        this.headerText = text;
    }

    public void setPresentFontSize(int presentFontSize) {
        this.footerFontSize = presentFontSize;
    }
    
    @Override
    public void onOpenDocument(PdfWriter writer,Document document) {
    	// The 50 by 50 point template is placed on each page but filled only in onCloseDocument.
    	footerTmp = writer.getDirectContent().createTemplate(50F, 50F);
    }
    
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        
    	try{
    		// This is built only on the first page, so it keeps the footer size in effect at that
    		// moment.
    		if (fontDetail==null){
    			fontDetail = new Font(bf, footerFontSize, Font.NORMAL);
    		}
    		
    	} catch (Exception e){
    		log.error(e);
        }

        Font titleFont = new Font(bf, headerFontSize, Font.NORMAL);   //页眉字体
        /**
         * 页眉标题
         */
        if (!StringUtils.isEmpty(headerText)){
        	float titleLen = bf.getWidthPoint(headerText, headerFontSize);   //计算页眉文本宽度
        	//计算页眉文本高度，行距 = 高度+下曲线
        	float titleHeight = bf.getAscentPoint(headerText, headerFontSize)+bf.getDescentPoint(headerText, headerFontSize);
        	//页眉文本 居中
        	ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(headerText,titleFont),(document.rightMargin()+document.right() - titleLen)/2.0f, document.top()-titleHeight/2.0f-15.0f,0);
        }
       
  
        /**
         * 页脚打印日期
         */
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(ResManager.loadKDString("打印日期: ","PdfHeaderFooter_0",BOS_FORM_MVC,new Object[0])+date,fontDetail),document.left(),document.bottom(),0);
        
        /**
         * 页脚打印人名字
         */
        String printer=ResManager.loadKDString("打印人: ","PdfHeaderFooter_1",BOS_FORM_MVC,new Object[0])+RequestContext.get().getUserName();
        float printerLen = bf.getWidthPoint(printer, footerFontSize);//计算打印人长度
        // The name is centered between the margins, then shifted 10 points right: left 36, right
        // 559 and width 83 give 36 + 220 + 10 = 266.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(printer,fontDetail),document.left()+(document.right()-document.left() - printerLen)/2.0f+10,document.bottom(),0);
 
      
        /*
         * 页脚 当前第几页  下右侧
         */
        int pageS = writer.getPageNumber();
        String foot1 =String.format(ResManager.loadKDString("第 %s 页/共","PdfHeaderFooter_2",BOS_FORM_MVC,new Object[0]),pageS);
        Phrase footer = new Phrase(foot1, fontDetail);
        float len = bf.getWidthPoint(foot1, footerFontSize);
        PdfContentByte cb = writer.getDirectContent();
        // With ALIGN_CENTER the phrase's midpoint lands at right minus its width, and the total
        // template goes 22 points left of the right edge on the same baseline.
        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, footer,
                document.right()-len,
                document.bottom(), 0);
        cb.addTemplate(footerTmp, document.right()-22, document.bottom());//页脚总页数 下右侧
    }

    
    @Override
    public void onCloseDocument(PdfWriter writer,Document document) { 
        /*
         * 绘制 总页数的模版
         */
        footerTmp.beginText();
        footerTmp.setFontAndSize(bf, footerFontSize);
        // This uses the pageNumber field, not the writer's own count, so the printed total is
        // whatever the caller last set.
        String foot2 =String.format(ResManager.loadKDString("%s 页","PdfHeaderFooter_3",BOS_FORM_MVC,new Object[0]),getPageNumber());
        footerTmp.showText(foot2);
        footerTmp.endText();
        footerTmp.closePath();
    }
}
