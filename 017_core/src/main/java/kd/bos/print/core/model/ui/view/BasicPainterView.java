package kd.bos.print.core.model.ui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;

/**
 * Draws a painter in its own coordinates (origin at its top left): the plain view fills the
 * background and draws the borders.
 */
public class BasicPainterView {
    private static final BasicPainterView basicUI = new BasicPainterView();

    public static BasicPainterView createPainterView() {
        return basicUI;
    }

    public void paint(Graphics g, IPainter painter, PainterInfo graInfo) {
        Rectangle2D.Float rc = painter.getPainterBounds();
        Color back = painter.getBackGround();
        if (back != null) {
            Color old = g.getColor();
            g.setColor(back);
            ((Graphics2D) g).fill(new Rectangle2D.Float(0, 0, rc.width, rc.height));
            g.setColor(old);
        }
        StyleRender.drawBorders(0, 0, rc.width, rc.height, painter.getStyle(), g);
    }
}
