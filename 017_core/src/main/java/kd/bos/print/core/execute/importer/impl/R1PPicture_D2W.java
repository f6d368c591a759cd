/*
 * Imports a picture design object as a PWPicture widget, carrying over its data source, bound
 * field and scale. A picture embedded in the template also becomes the widget's output value,
 * holding its bytes and its size converted from pixels to lom.
 */
package kd.bos.print.core.execute.importer.impl;

import java.awt.Image;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;

/**
 * Imports a picture: its data binding and scale, and a picture stored in the template as the
 * widget's value.
 */
public class R1PPicture_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWPicture();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        PictureObject node = (PictureObject) design;
        PWPicture picture = (PWPicture) widget;
        picture.setDatasource(node.getDatasource());
        picture.setBindField(node.getBindField());
        picture.setScaleType(node.getScale());
        Image image = node.getImage();
        // Without an embedded image, this import leaves the output value unset.
        if (image != null) {
            // The key is empty because the bytes are stored in the value itself.
            ImageField value = new ImageField("");
            value.setImageByte(node.getImageContent());
            // The size comes from the decoded image and the bytes from getImageContent;
            // R1PPicture_W2V later draws from those bytes.
            value.setWidth(Util.pixel2Lom(image.getWidth(null)));
            value.setHeight(Util.pixel2Lom(image.getHeight(null)));
            picture.setOutputValue(value);
        }
    }
}
