/*
 * Resolves the image that a picture widget prints and stores it as the widget's output value.
 * Plugins first receive a before-output event. After that, a preset value is kept. Otherwise, with
 * no data source, raw image bytes are fetched by bind field and wrapped in an ImageField sized
 * from the decoded image; with a data source, the bound field value is used. The private helpers
 * turn byte arrays, database Blobs or URL strings into an Image.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * 图片的执行器
 *
 */
public class PictureRunner extends AbstractRunner<PWPicture> {

	private static final Log log = LogFactory.getLog(PictureRunner.class);

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		this.helper = helper;
		PWPicture output = (PWPicture) outputWidget;

		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		// The event fires before the output value is read, so anything a plugin sets on the widget
		// is what the check below sees.
		if (pluginProxy != null) {
			BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent(output);
			pluginProxy.fireBeforeOutputWidget(evt);
		}
		Field outputValue = output.getOutputValue();
		if (outputValue == null) {
			// 图片数据的获取相比较其他的数据多一种方式，并不一定是绑定数据集中的字段，有可能是数据集中数据加载出来的byte数组
			String ds = output.getDatasource();
			if (StringUtil.isEmptyString(ds)) {
				// Without a data source, bytes come from the helper's default data helper, looked
				// up by bind field name.
				byte[] imageByte = helper.getDataHelper().getImageByte(output.getBindField());
				if (imageByte != null) {
					ImageField imageField = new ImageField("");
					// The image is decoded only to learn its size; the field stores the raw bytes,
					// with pixel dimensions converted by Util.pixel2Lom.
					Image image = ImageUtil.makeImage(imageByte);
					imageField.setImageByte(imageByte);
					imageField.setWidth(Util.pixel2Lom(image.getWidth(null)));
					imageField.setHeight(Util.pixel2Lom(image.getHeight(null)));
					outputValue = imageField;
				} else {
					// Missing bytes give NullField.get() rather than null, so setOutputValue
					// always receives a field on this branch.
					outputValue = NullField.get();
				}
			} else {
				outputValue = getDataHelper(helper, ds).getFieldValue(ds, output.getBindField());
			}
		}
		output.setOutputValue(outputValue);
		cacheOutput(output);
		endOutput(output);
	}

	/**
	 * Accepts raw bytes, a Blob, or a non-blank string treated as an image URL. Null, any other
	 * type, or a source that yields no bytes returns null.
	 */
	private static Image loadImage(Object value) {
		byte[] imageData = null;
		if (value != null) {
			if (value instanceof byte[]) {
				imageData = (byte[]) value;
			} else if (value instanceof Blob) {
				imageData = blobToBytes((Blob) value);
			} else if (value instanceof String && StringUtils.isNotBlank(value)) {
				imageData = ImageUtil.getImageByUrl((String) value);
			}
			if (imageData != null) {
				return ImageUtil.makeImage(imageData);
			}
		}
		return null;
	}

	/**
	 * Copies the Blob stream in 1024-byte chunks. A null stream gives an empty array, and a
	 * SQLException or IOException is logged and also gives an empty array, so the result is never
	 * null.
	 */
	private static byte[] blobToBytes(Blob blob) {
		byte[] bs;
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			try (InputStream is = blob.getBinaryStream()) {
				if (null != is) {
					byte[] c = new byte[1024];
					int len = 0;
					while ((len = is.read(c, 0, c.length)) != -1) {
						baos.write(c, 0, len);
					}
					bs = baos.toByteArray();
				} else {
					bs = new byte[0];
				}
			}

			return bs;
		} catch (SQLException ex) {
			log.error(ex);
		} catch (IOException ex) {
			log.error(ex);
		}
		return new byte[0];
	}
}
