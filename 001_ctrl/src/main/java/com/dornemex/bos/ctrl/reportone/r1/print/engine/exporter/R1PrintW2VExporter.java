/*
 * Turns widgets into painters by type. The constructor loads the type configuration from the
 * classpath resource /R1PrintWidget2View.xml into an ObjFactory. translate then fetches the
 * translator for the widget's type string, creating and caching it if needed, points it at this
 * exporter and the widget, and returns its painter. Each type gets one shared translator instance.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter;

import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.ctrl.reportone.r1.form.engine.x.common.ObjFactory;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.model.widget.IPrintWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 添加导出的cache类
 *
 */
public class R1PrintW2VExporter {
    private ObjFactory _objFactory;

    private final static Log log = LogFactory.getLog(R1PrintW2VExporter.class);

    /**
     * A missing resource throws ExportException; an IOException from the stream is only logged,
     * and construction still finishes.
     */
    public R1PrintW2VExporter() throws ExportException {
        String config = "/R1PrintWidget2View.xml";
        try (InputStream in = this.getClass().getResourceAsStream(config)) {
            if (in == null) {
                throw new ExportException("ObjectFactory config xml not found:" + config);
            }

            _objFactory = new ObjFactory();
            try {
                _objFactory.loadTypesConfig(in);
            } catch (Exception ex) {
                ExportException.makeException(ex);
            }

        } catch (IOException e) {
            log.error("IOException", e);
        }
    }

    // 缓存工厂
    private HashMap _cacheFactory = new HashMap();

    /**
     * 该方法加入帮助生成AR1PNode子类 第一次生成之后，再次生成时，从缓存中获取，从而加快方法使用
     */
    @SuppressWarnings("unchecked")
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
     * Exporter and node are set right before exporting because the cached translator is shared by
     * every widget of this type.
     */
    @SuppressWarnings("unchecked")
    public IPainter translate(IPrintWidget widget) {
        AR1PNode_W2V translater = this.getTranslater(widget);
        translater.setExporter(this);
        translater.setNode(widget);

        return translater.exporting();
    }
}
