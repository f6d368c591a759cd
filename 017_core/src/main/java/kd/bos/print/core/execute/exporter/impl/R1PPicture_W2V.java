/*
 * Exports a picture widget as an ImageCell painter. The cell always takes the widget's scale type.
 * It takes an image only when the output value is an image field that holds bytes.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;

/**
 * Turns a picture widget into an image painter; a picture without bytes draws nothing.
 */
public class R1PPicture_W2V extends AR1PNode_W2V {

    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new ImageCell();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        PWPicture picture = (PWPicture) widget;
        ImageCell cell = (ImageCell) view;
        cell.setScale(picture.getScaleType());
        Field value = picture.getOutputValue();
        // A value of another field type, or an image field whose bytes are null, leaves the cell
        // without an image rather than failing.
        if (value instanceof ImageField && ((ImageField) value).getImageByte() != null) {
            cell.setImage(ImageUtil.makeImage(((ImageField) value).getImageByte()));
        }
    }
}
