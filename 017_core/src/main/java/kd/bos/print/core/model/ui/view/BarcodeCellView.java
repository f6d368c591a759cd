/*
 * Paints a BarCodeCell into its bounds. An optional "rotate" entry in the cell's config turns the
 * graphics and, for 90 or 270 degrees, swaps the box's width and height. The superclass then
 * paints the background. Before BarcodeUtils renders the code, the graphics are shrunk by dpi over
 * screen resolution and the box is enlarged by the same factor, so the code is drawn at the
 * configured dpi (300 by default) but occupies the same area. The config map is shared with the
 * cell and is written to on every paint.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;

public class BarcodeCellView extends BasicPainterView {
    public static BasicPainterView createPainterView() {
        return new BarcodeCellView();
    }

    @Override
    public void paint(Graphics g, IPainter painter, PainterInfo graInfo) {
        BarCodeCell barcodeCell = (BarCodeCell) painter;
        Map config = barcodeCell.getConfig();
        Graphics2D g2 = (Graphics2D) g;

        Integer rotate = (Integer) config.get("rotate");
        Rectangle2D.Float rc = painter.getPainterBounds();

        // Work on a copy so the swap and the later width and height scaling never alter the
        // painter's own bounds.
        rc = (Rectangle2D.Float) rc.clone();
        // 旋转坐标系
        if (rotate != null) {
            if (rotate == 90 || rotate == 270) {
                float xCenter = rc.x + rc.width / 2;
                float yCenter = rc.y + rc.height / 2;

                float oriX = xCenter - rc.height / 2;
                float oriY = yCenter - rc.x / 2;

                rc.setRect(oriX, oriY, rc.height, rc.width);
            }

            // The pivot is half the (possibly swapped) width and height measured from the graphics
            // origin, not from rc.x and rc.y.
            double xRotate = rc.getWidth() / 2;
            double yRotate = rc.getHeight() / 2;
            g2.rotate(Math.toRadians(rotate), xRotate, yRotate);
        }

        // 画背景色
        super.paint(g, painter, graInfo);

        // 放大画布
        Integer barcodeDpi = (Integer) config.get("dpi");

        // 默认分辨率300
        if (barcodeDpi == null) {
            barcodeDpi = 300;
        }

        // 生成条形码
        double xDpis = (int) barcodeDpi;
        double yDpis = (int) barcodeDpi;
        // Hypothetically, dpi 300 over a resolution of 100 gives a factor of 3: a 50-wide box
        // becomes 150 units wide, and the 1/3 scale draws it back at 50.
        double xScale = xDpis / KDPrinterUtils.SCREEN_RESOLUTION;
        double yScale = yDpis / KDPrinterUtils.SCREEN_RESOLUTION;
        g2.scale(1 / xScale, 1 / yScale);
        try {
            rc.width *= xScale;
            rc.height *= yScale;
            // BarcodeUtils reads this flag from the config; it is recomputed on each paint because
            // the cell's style can change.
            config.put("hasLineStyle", hasLineStyle(painter));
            drawBarcode(g2, config, rc);
        } finally {
            // Restoring in finally keeps the scale from leaking to later painting on the same
            // graphics even if drawing throws.
            g2.scale(xScale, yScale);
        }
    }

    // 是否有四边线
    private boolean hasLineStyle(IPainter painter) {
        // Requires a non-null style whose four borders are all present; any one side with a real
        // line is enough to return true.
        Style style = painter.getStyle();
        boolean bottom = !style.getBorder(Styles.Position.BOTTOM).getLineStyle().isNullBorder();
        boolean left = !style.getBorder(Styles.Position.LEFT).getLineStyle().isNullBorder();
        boolean right = !style.getBorder(Styles.Position.RIGHT).getLineStyle().isNullBorder();
        boolean top = !style.getBorder(Styles.Position.TOP).getLineStyle().isNullBorder();
        return top || bottom || left || right;
    }

    private void drawBarcode(Graphics g, Map config, Rectangle2D.Float rc) {
        BarcodeUtils.paintBarcode(g, floor(rc.getWidth()), floor(rc.getHeight()), config);
    }

    /**
     * Rounds the scaled size down to whole pixels, e.g. 150.9 becomes 150.
     */
    private static int floor(Double d) {
        return (int) Math.floor(d);
    }
}
