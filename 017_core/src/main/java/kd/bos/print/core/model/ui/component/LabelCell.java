/*
 * Holds a text to draw and two drawing flags. getParserText never returns null, and clipping is
 * kept by default.
 */
package kd.bos.print.core.model.ui.component;

/**
 * A painter drawing a text.
 */
public class LabelCell extends AbstractPainter {
    private String text;
    private boolean blackWhite;
    /**
     * True unless turned off.
     */
    private boolean keepClip = true;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text to draw.
     */
    public String getParserText(PainterInfo info) {
        // The info argument is not read here. Null text becomes an empty string, so callers can
        // draw the result without a null check.
        return text == null ? "" : text;
    }

    public boolean isBlackWhite() {
        return blackWhite;
    }

    public void setBlackWhite(boolean blackWhite) {
        this.blackWhite = blackWhite;
    }

    public boolean isKeepClip() {
        return keepClip;
    }

    public void setKeepClip(boolean keepClip) {
        this.keepClip = keepClip;
    }
}
