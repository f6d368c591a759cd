/*
 * Draws a text, image or combined watermark on every page of a PDF written with iText, as a page
 * event registered on the writer. setWaterMark must be called before the document opens, because
 * onOpenDocument and onEndPage both read the watermark settings without a null check.
 * onOpenDocument builds shared state once: the text font, and an image fetched over HTTP that is
 * shrunk to 22 pixels high and faded. onEndPage then works out the watermark text for the current
 * user and lays text, image or both in a staggered grid over the page.
 */
package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.AlphaComposite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;

public class WatermarkPageEvent  extends PdfPageEventHelper {

    private final static Log log = LogFactory.getLog(WatermarkPageEvent.class);
    private  FontMapper fontMapper = PrintFontMapper.createInstance();

    private final static Integer WATERMARK_STYLE_TILED = 20;
    /**
     * Start offset in points of the watermark grid on both axes, and the minimum measured text
     * width in textWatermark; the grid itself steps a fixed 130 points.
     */
    private final static Integer WATERMARK_INTERVAL = 80;
    private final static boolean IS_LAYER_TOP = Boolean.TRUE;

    /**
     * Set once in onOpenDocument and reused for every tile on every page; it stays null when no
     * picture is configured or loading fails, and then no image is drawn.
     */
    private Image image;
    private WaterMark watermark;
    private Font textFont;

    public void setWaterMark(kd.bos.form.watermark.WaterMark wm) {
        watermark = wm;
    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {

        //初始化字体
        BaseFont bfChinese = null;
        try {
            bfChinese = createBaseFont();
        } catch (Exception ex) {
            log.error("水印打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
            try {
                //默认使用字体包，jar包中没有携带对应类型字体才走到这里。
                bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            } catch (DocumentException | IOException e) {
                log.error(e);
            }
        }
        // If both font attempts fail, textFont stays null; otherwise watermark text is 12 point at
        // gray level 0.85, a light gray.
        if (bfChinese != null) {
            // 设置水印字体信息
            textFont = new Font(bfChinese, 12, Font.NORMAL, new GrayColor(0.85f));
        }

        //初始化图片
        String imgUrl = watermark.getPicture();
        if (StringUtils.isNotBlank(imgUrl)) {
            // The configured picture path is appended to the domain context URL before it is
            // fetched.
            String imageUrl = UrlService.getDomainContextUrl() + imgUrl;
            // Returns null on any download or decoding failure, which leaves image null so only
            // text can be drawn.
            byte[] bb = transferOri2Byte(imageUrl);
            if (bb != null && bb.length > 0) {
                try {
                    // getWaterMarkImage resets the rotation to 15 degrees before each tile is
                    // drawn, so the rotation set here holds only until the first tile.
                    image = Image.getInstance(bb);
                    // 设置水印旋转角度
                    image.setRotation(-20);
                    // 设置水印旋转的角度
                    image.setRotationDegrees(45);
                    // 设置水印的大小
                    image.scalePercent(100);
                } catch ( BadElementException | IOException imageEx) {
                    log.error(imageEx.getCause());
                }
            }
        }
    }

    /**
     * Uses the default font of the print preview, loaded from the JAR as plain 12 point and mapped
     * to a PDF font; any exception reaches onOpenDocument, which falls back to the built-in CJK
     * font.
     */
    private BaseFont createBaseFont() {
        //打印预览字体可变特性 ==> 动态创建该页面打印字体作为水印打印的字体。
        String fontName = ExecuteService.getDefaultFont().getFontName();
        java.awt.Font kf = KDFont.loadFontFromJAR(fontName, java.awt.Font.PLAIN, 12);
        return fontMapper.awtToPdf(kf);
    }

    /**
     * Runs once for each finished page; the text is rebuilt every time, so text type 3 looks up
     * the phone on every page, from the cache after the first query.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        float pageWidth = document.getPageSize().getWidth();
        float pageHeight = document.getPageSize().getHeight();
        String wmText = "";
        // An unknown text type leaves the text empty, which suppresses text in both the text and
        // the mixed watermarks.
        if ("1".equals(watermark.getTextType())) {
            //文本
            wmText = watermark.getText();
        } else if ("2".equals(watermark.getTextType())) {
            //名称
            wmText = ExecuteService.getUserName();
        } else if ("3".equals(watermark.getTextType())) {
            //手机号后四位 + 名称
            String phone = getCurrentUserPhone();
            String userName = ExecuteService.getUserName();
            // Keeps the last four characters, so 0123456789 becomes 6789; a phone of four or fewer
            // characters is used whole, and an empty one leaves only the user name.
            if (StringUtils.isNotEmpty(phone)&&phone.length()>4) {
                phone = phone.substring(phone.length()-4);
            }
            wmText = userName + phone;
        }

        //水印类型
        String type = watermark.getType();
        if ("1".equals(type)) {
            //文字水印
            if (StringUtils.isNoneBlank(wmText)) {
                textWatermark(getPdfContent(writer), wmText, pageWidth, pageHeight);
            }
        } else if ("2".equals(type)) {
            //图片水印
            imgWatermark(getPdfContent(writer), pageWidth, pageHeight);
        } else if ("3".equals(type) || "4".equals(type)) {
            //混合水印
            mixWatermark(getPdfContent(writer), type, wmText, pageWidth, pageHeight);
        }
    }

    private PdfContentByte getPdfContent(PdfWriter writer) {
        //设置水印在内容上（true）或下（false）
        return IS_LAYER_TOP ? writer.getDirectContent() : writer.getDirectContentUnder();
    }

    /**
     * Measures the text with the JLabel's own font rather than textFont; the measured sizes are
     * used only by the centered branch.
     */
    private void textWatermark(PdfContentByte pdfContent, String wmText, float pageWidth, float pageHeight) {
        //宽度和高度处理
        JLabel label = new JLabel();
        label.setText(wmText);
        FontMetrics metrics = label.getFontMetrics(label.getFont());

        int textH = metrics.getHeight();
        int textW = metrics.stringWidth(label.getText());

        textW = textW < WATERMARK_INTERVAL ? WATERMARK_INTERVAL : textW;

        //模式处理
        if (WATERMARK_STYLE_TILED.equals(20)) {
            // 平铺，铺满整个页面
            for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
                for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
                    ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, new Phrase(wmText, textFont), width, heigh, 30);
                }
            }
        } else {
            // 居中
            float textWidth = (pageWidth - textW) / 2;
            float textHeight = (pageHeight - textH) / 2;
            ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, new Phrase(wmText, textFont), textWidth, textHeight, 30);
        }
    }

    /**
     * Draws only the shared image at 80% fill and stroke opacity, on the same 130-point grid, on
     * top of the 20% alpha already baked into the image bytes.
     */
    private void imgWatermark(PdfContentByte pdfContent, float pageWidth, float pageHeight) {
        if (image == null) {
            return;
        }

        boolean oddEven = true;
        PdfGState gs = new PdfGState();
        gs.setFillOpacity(0.8f);
        gs.setStrokeOpacity(0.8f);
        gs.setOverPrintStroking(true);
        pdfContent.setGState(gs);
        try {
            for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
                for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
                    float x = width;
                    // Every other row, starting with the first, shifts 60 points left: on a
                    // 595-point-wide page the first row lands at x 20, 150, 280, 410 and the
                    // second at 80, 210, 340, 470.
                    if (oddEven) {
                        x = x - 60;
                    }
                    // The one Image object is moved before each addImage, so its position must be
                    // set right before it is added.
                    pdfContent.addImage(getWaterMarkImage(image, x, heigh));
                }
                oddEven = !oddEven;
            }
        } catch (DocumentException e) {
            log.error(e);
        }
    }

    /**
     * Type 3 puts the text 2 points below the image's bottom edge and type 4 puts it 5 points
     * right of the image, both rotated 15 degrees; with no image, imgH and imgW stay 0 and the
     * text sits on the grid point.
     */
    private void mixWatermark(PdfContentByte pdfContent, String type, String wmText, float pageWidth, float pageHeight) {
        boolean oddEven = true;
        try {
            for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
                for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
                    float x = width;
                    if (oddEven) {
                        x = x - 60;
                    }
                    float imgH = 0;
                    float imgW = 0;
                    if (image != null) {
                        Image newImg = getWaterMarkImage(image, x, heigh) ;
                        imgH = newImg.getHeight();
                        imgW = newImg.getWidth();
                        pdfContent.addImage(newImg);
                    }
                    if (StringUtils.isNoneBlank(wmText)) {
                        if (type.equals("3")) {
                            //文字显示在下面
                            ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, new Phrase(wmText, textFont), x, heigh-imgH-2, 15);
                        }
                        if (type.equals("4")) {
                            //文字显示在右边，紧挨着图片
                            ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT, new Phrase(wmText, textFont), x+imgW+5, heigh, 15);
                        }
                    }
                }
                oddEven = !oddEven;
            }
        } catch (DocumentException e) {
            log.error(e);
        }
    }

    /**
     * Changes and returns the shared image, not a copy: it sets the absolute lower-left position,
     * a 15 degree rotation and full scale.
     */
    private static Image getWaterMarkImage(Image waterMarkImage, float xPosition, float yPosition) {
        // 设置水印的位置
        waterMarkImage.setAbsolutePosition(xPosition, yPosition);
        // 设置水印旋转角度
        waterMarkImage.setRotation(-20);
        // 设置水印旋转的角度
        waterMarkImage.setRotationDegrees(15);
        waterMarkImage.scalePercent(100);
        return waterMarkImage;
    }

    /**
     * Downloads the picture, scales it to at most 22 pixels high keeping its proportions, and
     * redraws it at 20% alpha into an ARGB PNG; any failure, including a format ImageIO cannot
     * read, is logged and gives null.
     */
    private byte[] transferOri2Byte(String url) {
        byte[] result = null;
        try {
            try (InputStream is = new URL(url).openStream();
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                BufferedImage bi = ImageIO.read(is);
                int height = bi.getHeight();
                int width = bi.getWidth();
                if(height>22){
                    // Integer arithmetic: a 200 x 100 image becomes 44 x 22, while images 22
                    // pixels high or less keep their size.
                    width = bi.getWidth()*22/height;
                    height=22;
                }
                BufferedImage bufferedImage =
                        new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = bufferedImage.createGraphics();
                // SRC at alpha 0.2 writes the source pixels at 20% opacity into the transparent
                // ARGB buffer, and the PNG keeps that transparency.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.2f));
                g.drawImage(bi, 0, 0, width, height, null);
                g.dispose();
                ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
                result = byteArrayOutputStream.toByteArray();
            }
        } catch (Exception e) {
            log.error(e);
        }
        return result;

    }
    /**
     * 获取当前用户的手机号
     *
     * @return 当前用户的手机号
     */
    private String getCurrentUserPhone() {
        String fieldName = "phone";
        long userId = Long.parseLong(ExecuteService.getUserId());
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("userservice");
        DynamicObject userDynamicObject = null;
        String phoneNumber = "";
        // Reads the shared userservice cache under the key phone plus the user id; on a miss it
        // queries bos_user and caches the result for 3600 seconds, caching an empty string too
        // when no user is found.
        if(cache.get(fieldName+userId) == null) {
            userDynamicObject = ORM.create().queryOne( "bos_user"
                    ,"id,phone"
                    ,new QFilter[]{new QFilter("id", "=", userId)});
            if (userDynamicObject != null) {
                phoneNumber = userDynamicObject.getString(fieldName);
            }
            //1小时过期
            cache.put(fieldName+userId, phoneNumber, 3600);
        } else {
            phoneNumber = (String)cache.get(fieldName+userId);
        }
        return phoneNumber;
    }

}
