/*
 * Loads a widget-type-to-translator map from /PrtWidget2View.xml and turns widgets into painters.
 * Each translator is created once per type, cached in `_cacheFactory` and reused for this
 * exporter's lifetime. `translate` sets the exporter and node on it before calling `exporting`, so
 * container translators can recurse back through `translate`.
 */
package kd.bos.print.core.execute.exporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.reportone.r1.form.engine.x.common.ObjFactory;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * 报表树转换为UI树的转换类
 */
public class R1PrintW2VExporter {

	private ObjFactory _objFactory;
	private static final Log log = LogFactory.getLog(R1PrintW2VExporter.class);
	/**
	 * Widget type string to translator instance; an entry is filled on the first lookup of that
	 * type.
	 */
	private HashMap _cacheFactory = new HashMap();

	public R1PrintW2VExporter() throws ExportException {
		String config ="/PrtWidget2View.xml";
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

	private AR1PNode_W2V getTranslater(IPrintWidget node) {
		String key = node.getType();
		Object objNodeTranslater = _cacheFactory.get(key);
		if (objNodeTranslater == null) {
			objNodeTranslater = _objFactory.newObject(key);
			_cacheFactory.put(key, objNodeTranslater);
		}

		return (AR1PNode_W2V) objNodeTranslater;
	}

	/**
	 * 将widget转换为UI节点
	 * @param widget
	 * @return
	 */
	public IPainter translate(IPrintWidget widget) {
		AR1PNode_W2V translater = getTranslater(widget);
		// Exporter and node are set again on each call because the cached instance is shared by
		// every widget of the type.
		translater.setExporter(this);
		translater.setNode(widget);
		return translater.exporting();
	}

}
