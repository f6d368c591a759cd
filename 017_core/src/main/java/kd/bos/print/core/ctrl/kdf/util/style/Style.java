package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Font;

import kd.bos.print.core.ctrl.swing.KDFont;

/**
 * A fixed set of style attributes; {@link #getNewAttribute()} gives an editable copy.
 */
public final class Style extends ShareStyleAttributes {

    Style(ShareStyleAttributes from) {
        super(from);
    }

    public StyleAttributes getNewAttribute() {
        return new StyleAttributes(this);
    }

    private int fontStyle() {
        return (isBold() ? Font.BOLD : 0) | (isItalic() ? Font.ITALIC : 0);
    }

    /**
     * The font at its point size, scaled to the screen for drawing.
     */
    public KDFont getKDFont() {
        return new KDFont(getFontName(), fontStyle(), getFontSize());
    }

    public Font getFont() {
        return new Font(getFontName(), fontStyle(), getFontSize());
    }
}
