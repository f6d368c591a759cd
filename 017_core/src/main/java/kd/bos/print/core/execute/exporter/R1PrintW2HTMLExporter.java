/*
 * Loads a widget-type-to-translator map from /PrtWidget2HTML.xml on the classpath and uses it to
 * turn widgets into HTML. `translate` stores the execute helper first, picks a translator by
 * `widget.getType()` and clears its content. It then gives the translator the exporter, the node
 * and the child flag, and returns its `exporting` result. Translators read the helper back through
 * `getExecuteHelper` when `setExporter` is called.
 */
package kd.bos.print.core.execute.exporter;

import java.io.IOException;
import java.io.InputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.reportone.r1.form.engine.x.common.ObjFactory;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.execute.exporter.html.R1PHeader2HTML;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * 报表转换器
 */
public class R1PrintW2HTMLExporter {

	private ObjFactory _objFactory;
	private static final Log log = LogFactory.getLog(R1PrintW2HTMLExporter.class);
	private IWidgetExecuteHelper executeHelper;
	
	public IWidgetExecuteHelper getExecuteHelper() {
		return executeHelper;
	}

	public void setExecuteHelper(IWidgetExecuteHelper executeHelper) {
		this.executeHelper = executeHelper;
	}

	public R1PrintW2HTMLExporter() throws ExportException {
		// A missing resource throws ExportException; an IOException from the stream, such as on
		// close, is only logged.
		String config ="/PrtWidget2HTML.xml";
		try(InputStream in = getClass().getResourceAsStream(config)) {
			if (in == null) {
				throw new ExportException("ObjectFactory config xml not found:" + config);
			}
			_objFactory = new ObjFactory();
			try {
				_objFactory.loadTypesConfig(in);
			} catch (Exception e) {
				ExportException.makeException(e);
			}
		} catch (IOException e) {
			log.error("IOException", e);
		}
	}

	private AR1PNode2HTML getTranslater(IPrintWidget node) {
		String key = node.getType();
		Object objNodeTranslater = _objFactory.newObject(key);
		// Types with no configured translator fall back to R1PHeader2HTML.
		if (objNodeTranslater == null) {
			objNodeTranslater = new R1PHeader2HTML();
		}
		//重置转换类的内容
		((AR1PNode2HTML)objNodeTranslater).resetContent();
		return (AR1PNode2HTML) objNodeTranslater;
	}
	
	/**
	 * 导出HTML
	 * @param widget
	 * @param executeHelper
	 * @return
	 */
	public String translate(IPrintWidget widget, IWidgetExecuteHelper executeHelper) {
		return translate(widget, executeHelper, false);
	}

	/**
	 * 导出HTML
	 * @param widget
	 * @param executeHelper
	 * @param isChild
	 * @return
	 */
	public String translate(IPrintWidget widget, IWidgetExecuteHelper executeHelper, boolean isChild) {
		// Stored before setExporter because the translator copies the helper there; nested
		// translate calls replace it with their own helper.
		this.executeHelper = executeHelper;

		AR1PNode2HTML translater = getTranslater(widget);
		translater.setExporter(this);
		translater.setNode(widget);
		translater.setChild(isChild);
		return translater.exporting();
	}
	
}
