/*
 * Turns a barcode painter into a spreadsheet picture cell. createXlsNode supplies an XlsImageCell,
 * and exportSpecial renders the painter into an ARGB bitmap at four pixels per point. It then
 * stores the bitmap on that cell and flags the enclosing chain of containers as holding a picture.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.view.BarcodeCellView;

/**
 * A barcode goes into the sheet as the picture its view draws.
 */
public class BarCodeCell_V2X extends AR1PNode_V2X {
    /**
     * Pixels per print point of the picture (288 dpi), fine enough for a scanner.
     */
    private static final int ZOOM = 4;

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsImageCell();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        // Math.max keeps each side at least one pixel, because BufferedImage rejects a zero size;
        // a 60 by 20 point painter gives 240 by 80 pixels.
        int width = Math.max(1, Math.round(painter.getWidth() * ZOOM));
        int height = Math.max(1, Math.round(painter.getHeight() * ZOOM));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // Scaling before painting lets the view draw in points while filling the larger
            // bitmap.
            g.scale(ZOOM, ZOOM);
            BarcodeCellView.createPainterView().paint(g, painter, null);
        } finally {
            // Disposed in finally, so the graphics context is released even if painting throws.
            g.dispose();
        }
        ((XlsImageCell) xlsObj).setImage(image);
        if (xlsObj.getParent() instanceof XlsContainer) {
            ((XlsContainer) xlsObj.getParent()).setPicContianer();
        }
    }
}
