/*
 * Exports a picture widget as HTML image markup. Without a data source, the image bytes come from
 * the data helper by the bound field name. With one, the field value is fetched and loadImage
 * turns byte arrays, JDBC Blobs, ImageField URLs or non-blank strings into bytes. The style string
 * is a base one-pixel solid border followed by the widget's own border text. When bytes exist, the
 * image markup is added, and scale type 3 recomputes the widget rectangle from the image.
 */
package kd.bos.print.core.execute.exporter.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.execute.exporter.AR1PNode2HTML;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.utils.HTMLUtils;
import kd.bos.util.StringUtils;

public class R1PPicture2HTML extends AR1PNode2HTML {
	private static final Log log = LogFactory.getLog(R1PPicture2HTML.class);

	protected IPainter createViewt(IPrintWidget node) {
		return new ImageCell();
	}

	/**
	 * Copies the blob's stream in 1024-byte chunks. Example: a 2500-byte blob is read as 1024,
	 * 1024 and 452 bytes. A null stream, an SQLException or an IOException all end in an empty
	 * array, with exceptions logged.
	 */
	private static byte[] blobToBytes(Blob blob) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try (InputStream stream = blob.getBinaryStream()){
				if (stream != null){
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					return outputStream.toByteArray();
				}
			}finally{
				if (outputStream != null){
					outputStream.close();
				}
			}
		} catch (SQLException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
		return new byte[0];
	}

	@Override
	protected String exportSpecial(IPrintWidget widget) {

		//定义控件
		PWPicture output = (PWPicture) widget;
		byte[] content = null;
		Field outputValue = null;
		String datasource = output.getDatasource();
		if(StringUtils.isEmpty(datasource)){
			content = getExporter().getExecuteHelper().getDataHelper().getImageByte(output.getBindField());
		}else{
			outputValue = getDataHelper(output, getExporter().getExecuteHelper(), datasource)
					.getFieldValue(datasource, output.getBindField());
			content = loadImage(outputValue);
		}

		/* 获取样式，添加边框样式图片自动调节长宽
		 */
		Style wStyle = StyleAccess.getStyle(widget);
		String borderString = HTMLUtils.getBoderTextByStyle(wStyle);
		//最基础HTML边框
		String baseBorder = "border: 1px solid;";
		// The base border comes first, so border declarations taken from the widget style follow
		// it and, by CSS ordering, win over it.
		setStyleString(baseBorder+borderString);
		// 将byte数组转换图片字符串
		if (content != null) {
			addContent(ImageUtil.getHtmlImageDisplayStringByBuytes(content));
			if (3 == output.getScaleType()) { //自动调节图片时调节长宽
				output.setRectangle(ImageUtil.calculateAutomatic(content, output.getRectangle()));
			}
		}
		return "picture";
	}

	/**
	 * A null value, or a value of any type not tested here, yields null. String values are used
	 * only when not blank and are passed directly to getImageByUrl.
	 */
	private static byte[] loadImage(Object value) {
		if(value != null){
			byte[] imageData = null;
			if (value instanceof byte[] )
				imageData = (byte[])value;
			else if (value instanceof Blob)
				imageData = blobToBytes((Blob)value);
			else if (value instanceof ImageField){
				String url = ((ImageField)value).getValue();//得到图片的url路径
				if(StringUtils.isNotEmpty(url)) {
					imageData = ImageUtil.getImageByUrl(((ImageField)value).getValue());//通过url生成byte数组
				}
			}else if((value instanceof String) && kd.bos.dataentity.utils.StringUtils.isNotBlank(value)) {//如果控件类型为字符串，就进行判断
																											//有可能是文件id或者是文件url
				imageData = ImageUtil.getImageByUrl((String)value);
			}
			return imageData;
		}else{
			return null;
		}

	}


}
