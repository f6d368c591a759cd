package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * A painter drawing a line from (x1, y1) to (x2, y2) inside its bounds.
 */
public class LineCell extends AbstractPainter {
    private final Line2D.Float line = new Line2D.Float();
    private Color color = Color.BLACK;

    public void setLine(float x1, float y1, float x2, float y2) {
        line.setLine(x1, y1, x2, y2);
    }

    public Line2D.Float getLine() {
        return line;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
