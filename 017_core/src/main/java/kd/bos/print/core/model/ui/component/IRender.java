package kd.bos.print.core.model.ui.component;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Draws a painter's text in a way of its own instead of the plain style drawing.
 */
public interface IRender {
    void drawText(Graphics g, Rectangle rect, String text, Style style, IPainter painter);
}
