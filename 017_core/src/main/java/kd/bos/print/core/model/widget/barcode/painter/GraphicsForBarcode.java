/*
 * Wraps a Graphics2D so bar painters can set a colour and fill rectangles with double coordinates.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Fractional rectangles on the graphics a barcode is painted with.
 */
public class GraphicsForBarcode {
    private final Graphics2D g;

    public GraphicsForBarcode(Graphics2D g) {
        this.g = g;
    }

    public void setColor(Color color) {
        g.setColor(color);
    }

    /**
     * Double coordinates let module edges fall between whole pixels, where an int-based fill would
     * round each bar.
     */
    public void fillRect(double x, double y, double width, double height) {
        g.fill(new Rectangle2D.Double(x, y, width, height));
    }
}
