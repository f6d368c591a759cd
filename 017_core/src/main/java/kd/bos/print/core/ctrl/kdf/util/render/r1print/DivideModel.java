package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * How divided text draws the lines between its character boxes.
 */
public class DivideModel {
    private boolean showLine;
    private StyleAttributes lineSA;

    /**
     * The style of the dividing lines: a thin black line on the left of each box by default.
     */
    public StyleAttributes getSSA() {
        if (lineSA == null) {
            lineSA = Styles.getEmptySA();
            lineSA.setBorder(Styles.Position.LEFT, LineStyle.SOLID, Color.BLACK);
        }
        return lineSA;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**
     * Takes the line style from the given attributes; null keeps the current one.
     */
    public void upDataDivideLine(StyleAttributes ssa) {
        if (ssa != null) {
            lineSA = ssa;
        }
    }
}
