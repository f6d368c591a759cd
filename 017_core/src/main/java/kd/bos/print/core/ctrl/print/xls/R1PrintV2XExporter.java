package kd.bos.print.core.ctrl.print.xls;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.print.xls.translater.AR1PNode_V2X;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.reportone.r1.form.engine.x.common.ObjFactory;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * Turns painters into spreadsheet nodes, each painter class by the translator that
 * /PrtView2Xls.xml names for it.
 */
public class R1PrintV2XExporter {
    private static final String CONFIG = "/PrtView2Xls.xml";

    private final ObjFactory objFactory = new ObjFactory();

    private final Map<String, AR1PNode_V2X> translaters = new HashMap<>();

    public R1PrintV2XExporter() throws ExportException {
        try (InputStream in = getClass().getResourceAsStream(CONFIG)) {
            if (in == null) {
                throw new ExportException("ObjectFactory config xml not found:" + CONFIG);
            }
            objFactory.loadTypesConfig(in);
        } catch (Exception e) {
            ExportException.makeException(e);
        }
    }

    /**
     * One translator per painter class; a translator works on the painter it is handed, so a
     * container's children of its own class can be translated while it is at work.
     */
    private AR1PNode_V2X getTranslater(IPainter painter) {
        return translaters.computeIfAbsent(painter.getClass().getSimpleName(),
                key -> (AR1PNode_V2X) objFactory.newObject(key));
    }

    public IXlsNode translate(IPainter painter, IXlsNode parent) {
        AR1PNode_V2X translater = getTranslater(painter);
        translater.setExporter(this);
        translater.setNode(painter);
        return translater.export(parent);
    }
}
