package kd.bos.print.core.model.ui.component;

import java.awt.Image;

/**
 * A sheet of paper with the pages printed on it, placed inside its margins; it carries what its
 * pages need to be drawn (the variant parser of their job) and the picture behind them.
 */
public class Paper extends Canvas {
    private PainterInfo painterInfo;
    private Image backGroundImage;
    private byte backGroundFillMode;

    public PainterInfo getPainterInfo() {
        return painterInfo;
    }

    public void setPainterInfo(PainterInfo painterInfo) {
        this.painterInfo = painterInfo;
    }

    public Image getBackGroundImage() {
        return backGroundImage;
    }

    public byte getBackGroundFillMode() {
        return backGroundFillMode;
    }

    public void setBackGroundImage(Image image, byte fillMode) {
        this.backGroundImage = image;
        this.backGroundFillMode = fillMode;
    }
}
