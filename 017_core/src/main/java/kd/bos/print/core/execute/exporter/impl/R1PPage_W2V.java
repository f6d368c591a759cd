/*
 * Exports a laid-out page as a Page painter. exportSpecial first adds the page's background
 * picture, when it has one that decodes, as an image cell on layer -1. It then exports the page's
 * children into the same painter page.
 */
package kd.bos.print.core.execute.exporter.impl;

import java.awt.Image;
import java.awt.Point;

import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Turns a laid-out page into a painter page: its background picture, then its printable widgets.
 */
public class R1PPage_W2V extends AR1PNode_W2V {

    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new Page();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        PWPage page = (PWPage) widget;
        Page viewPage = (Page) view;
        byte[] background = page.getBackgroundPicture();
        if (background != null) {
            Image image = ImageUtil.makeImage(background);
            // Bytes that do not decode to an image skip the background, and the children still
            // export.
            if (image != null) {
                // With no offset set, the background starts at (0,0).
                Point offset = page.getBackgroundOffset() == null ? new Point() : page.getBackgroundOffset();
                ImageCell cell = new ImageCell();
                cell.setImage(image);
                cell.setLayer(-1);
                // The offset is in lom and becomes print points, while width and height stay the
                // image's own pixel size.
                cell.setPainterBounds((float) KDPrinterUtils.lomToPrintPoint(offset.x),
                        (float) KDPrinterUtils.lomToPrintPoint(offset.y), image.getWidth(null), image.getHeight(null));
                viewPage.addPainter(cell);
            }
        }
        exportChildren(page, viewPage);
    }
}
