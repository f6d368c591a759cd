/*
 * Draws a watermark beneath the content of each PDF page as it is written, using the definition
 * passed to setWaterMark before the document opens. On open, a font with Chinese glyphs is
 * prepared and the optional picture is downloaded, shrunk and faded into one shared Image. At the
 * end of each page, the text is taken from the definition or the current user. Text, picture or
 * both are then tiled on the layer under the page content.
 */
package com.dornemex.bos.ctrl.print.io;

import com.dornemex.bos.ctrl.swing.KDFont;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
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
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;

public class KDWatermarkPageEvent extends PdfPageEventHelper {

	private static final Log log = LogFactory.getLog(KDWatermarkPageEvent.class);

	/**
	 * Compared against 20 in textWatermark to choose the tiled layout.
	 */
	private static final Integer WATERMARK_STYLE_TILED = 20;// 平铺

	/**
	 * Offset in points of the first tile on each axis, and the minimum text width; tiles then
	 * repeat every 130 points.
	 */
	private static final Integer WATERMARK_INTERVAL = 80;// 水印密度

	/**
	 * Built once in onOpenDocument; stays null when there is no picture or it failed to load, and
	 * then no picture is drawn.
	 */
	private Image image;

	private WaterMark watermark;

	private Font textFont;

	/**
	 * Must be called before the writer opens the document, because both page events read the
	 * definition without a null check.
	 */
	public void setWaterMark(WaterMark wm) {
		this.watermark = wm;
	}

	@Override
    public void onOpenDocument(PdfWriter writer, Document document) {
		// Tries the font bundled in the jar first, then a built-in CJK font; if both fail,
		// textFont stays null.
		BaseFont bfChinese = null;
		try {
			bfChinese = createBaseFont();
		} catch (Exception ex) {
			log.error("水印打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
			try {
				bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);// 字体库创建引擎
			} catch (DocumentException | IOException e) {
				log.error(e);
			}
		}
		// 设置字体样式和灰度(0.0~1.0)
		if (bfChinese != null)
			textFont = new Font(bfChinese, 12, Font.NORMAL, new GrayColor(0.85f)); 

		String imgUrl = watermark.getPicture();
		if (StringUtils.isNotBlank(imgUrl)) {
			// The stored picture path is relative, so it is joined to the domain context URL
			// before downloading.
			String imageUrl = UrlService.getDomainContextUrl() + imgUrl;
			byte[] imageBytes = transferOri2Byte(imageUrl);
			if (imageBytes != null && imageBytes.length > 0) {
				try {
					image = Image.getInstance(imageBytes);
					image.setRotation(-20);// 旋转 弧度
					image.setRotationDegrees(45);// 旋转 角度
					image.scalePercent(100);// 依照比例缩放
				} catch (BadElementException | IOException imageException) {
					log.error(imageException.getCause());
				}
			}
		}

	}

	/**
	 * 创建BaseFont基体
	 */
	private BaseFont createBaseFont() {
		java.awt.Font awtFont = KDFont.loadFontFromJAR("宋体", java.awt.Font.PLAIN, 12);// 字体库创建引擎
		return new KDFontMapper().awtToPdf(awtFont);
	}

	@Override
    public void onEndPage(PdfWriter writer, Document document) {
		float pageWidth = document.getPageSize().getWidth();
		float pageHeight = document.getPageSize().getHeight();
		PdfContentByte pdfContent = null;
		// Text type 1 uses the fixed text, 2 the user name, and 3 or 4 the user name followed by
		// the phone's last four digits; any other type leaves it empty.
		String wmText = "";
		if("1".equals(watermark.getTextType())) {
			wmText = watermark.getText();
		}else if("2".equals(watermark.getTextType())) {
			wmText = RequestContext.get().getUserName();
		}else if("3".equals(watermark.getTextType()) || "4".equals(watermark.getTextType())) {
			String phone = getCurrentUserPhone();
			String userName = RequestContext.get().getUserName();
			// For example "12345678" becomes "5678"; a phone of four characters or fewer is
			// appended whole.
			if(StringUtils.isNotEmpty(phone) &&  phone.length()>4) {
				phone = phone.substring(phone.length()-4);
			}
			wmText = userName + phone;
		}
		
		
		// Every branch draws on the under-content layer, so the watermark sits behind the page's
		// own content; type 1 is text, 2 picture, 3 and 4 picture with text.
		String type = watermark.getType();
		if ("1".equals(type)) {
			// 文字
			pdfContent = writer.getDirectContentUnder();
			if (StringUtils.isNoneBlank(wmText))
				textWatermark(pdfContent, wmText, pageWidth, pageHeight);
		} else if ("2".equals(type)) {
			// 图片
			pdfContent = writer.getDirectContentUnder();
			imgWatermark(pdfContent, pageWidth, pageHeight);

		} else if ("3".equals(type) || "4".equals(type)) {
			// 图文混合
			pdfContent = writer.getDirectContentUnder();
			mixWatermark(pdfContent, type, wmText, pageWidth, pageHeight);
		}
	}

	/**
	 * 文字水印
	 */
	private void textWatermark(PdfContentByte pdfContent, String wmText, float pageWidth, float pageHeight) {
		JLabel label = new JLabel();
		label.setText(wmText);
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		int textH = metrics.getHeight();
		int textW = metrics.stringWidth(label.getText());
		textW = textW < WATERMARK_INTERVAL ? WATERMARK_INTERVAL : textW;// 避免太过紧凑

		if (WATERMARK_STYLE_TILED.equals(20)) {
			// 平铺
			for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
				for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
					ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT,
							new Phrase(wmText, textFont), width, heigh, 30);
				}
			}
		} else {
			float textWidth = (pageWidth - textW) / 2;
			float textHeight = (pageHeight - textH) / 2;
			// 居中
			ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT,
					new Phrase(wmText, textFont), textWidth, textHeight, 30);
		}
	}

	/**
	 * 图片水印
	 */
	private void imgWatermark(PdfContentByte pdfContent, float pageWidth, float pageHeight) {
		if (image == null)
			return;
		try {
			// Alternate rows shift 60 points left, so the first row has x at 20, 150, 280 and the
			// next 80, 210, 340, giving a staggered pattern.
			boolean oddEven = true;// 行
			for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
				for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
					float x = width;
					if (oddEven) {
						x = x - 60;
					}
					// The one shared Image is repositioned just before each add, so each tile
					// takes the position set for it.
					pdfContent.addImage(getWaterMarkImage(image, x, heigh));
				}
				oddEven = !oddEven;
			}
		} catch (DocumentException e) {
			log.error(e);
		}
		PdfGState gs = new PdfGState();
		gs.setFillOpacity(0.8f);// 透明度
		gs.setStrokeOpacity(0.8f);// 透明度
		gs.setOverPrintStroking(true);
		pdfContent.setGState(gs);
	}

	/**
	 * 混合水印
	 */
	private void mixWatermark(PdfContentByte pdfContent, String type, String wmText, float pageWidth, float pageHeight) {
		try {
			boolean oddEven = true;
			for (float heigh = WATERMARK_INTERVAL; heigh < pageHeight; heigh = heigh + 130) {
				for (float width = WATERMARK_INTERVAL; width < pageWidth; width = width + 130) {
					float x = width;
					if (oddEven) {
						x = x - 60;
					}
					// 添加图片
					float imgH = 0;
					float imgW = 0;
					// Without a picture, both sizes stay zero and the text is placed at the tile
					// point itself.
					if (image != null) {
						Image newImg = getWaterMarkImage(image, x, heigh);
						imgH = newImg.getHeight();
						imgW = newImg.getWidth();
						pdfContent.addImage(newImg);
					}

					// 添加图片+文字
					if (StringUtils.isNoneBlank(wmText)) {
						// Type 3 puts the text 2 points below the picture's height, and type 4
						// puts it 5 points right of the picture and 10 up; both rotate it 15
						// degrees.
						if (type.equals("3")) {
							ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT,
									new Phrase(wmText, textFont), x,
									heigh - imgH - 2, 15);
						}
						if (type.equals("4")) {
							ColumnText.showTextAligned(pdfContent, Element.ALIGN_LEFT,
									new Phrase(wmText, textFont), x + imgW + 5,
									heigh + 10, 15);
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
	 * 获取水印图片
	 * 
	 * @param waterMarkImage
	 * @param xPosition
	 *            位置
	 * @param yPosition
	 *            位置
	 * @return 水印图片
	 */
	private static Image getWaterMarkImage(Image waterMarkImage, float xPosition, float yPosition) {
		// Changes and returns the passed image itself; the callers rely on this to move the shared
		// image between tiles, and this rotation replaces the 45 degrees set on load.
		waterMarkImage.setAbsolutePosition(xPosition, yPosition);// 绝对位置
		waterMarkImage.setRotation(-20);// 旋转 弧度
		waterMarkImage.setRotationDegrees(15);// 旋转 角度
		waterMarkImage.scalePercent(100);
		return waterMarkImage;
	}

	/**
	 * Scales the downloaded picture to at most 22 pixels high and keeps its aspect ratio with
	 * integer math, so 100 x 44 becomes 50 x 22. It is then drawn at 0.2 alpha and encoded as PNG;
	 * any failure is logged and yields null.
	 */
	private byte[] transferOri2Byte(String url) {
		byte[] result = null;
		try (InputStream is = new URL(url).openStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			BufferedImage sourceImage = ImageIO.read(is);
			int height = sourceImage.getHeight();
			int width = sourceImage.getWidth();
			final int standHeight = 22;
			if (height > standHeight) {
				width = sourceImage.getWidth() * standHeight / height;
				height = standHeight;
			}

			BufferedImage bufferedImage = new BufferedImage(width, height,
					sourceImage.getType());
			Graphics2D g = bufferedImage.createGraphics();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.2f));
			g.drawImage(sourceImage, 0, 0, width, height, null);
			g.dispose();
			ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
			result = byteArrayOutputStream.toByteArray();
		} catch (Exception ex) {
			log.error(ex);
		}
		return result;
	}

	/**
	 * 获取当前操作用户的手机号码
	 * 
	 * @return String
	 */
	private String getCurrentUserPhone() {
		String fieldName = "phone";
		long userId = Long.parseLong(RequestContext.get().getUserId());
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("userservice");
		DynamicObject userDynamicObject = null;
		String phoneNumber = "";
		// The cache key is "phone" plus the user id, such as "phone42"; a miss reads the user
		// record.
		if (cache.get(fieldName + userId) == null) {
			userDynamicObject = ORM.create().queryOne("bos_user",
					"id,phone", new QFilter[] { new QFilter("id", "=", userId) });
			if (userDynamicObject != null)
				phoneNumber = userDynamicObject.getString(fieldName);
			// Cached for 3600 seconds, and an empty string is cached when no user is found, so
			// later pages do not query again.
			cache.put(fieldName + userId, phoneNumber, 60 * 60);
		} else {
			phoneNumber = (String) cache.get(fieldName + userId);
		}
		return phoneNumber;
	}
}
