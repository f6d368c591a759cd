package kd.bos.print.core.ctrl.print.config.ui;

import java.awt.Image;

/**
 * Page setup of a print job: the picture printed behind every page and how it fills the paper
 * (3 stretches it over the whole paper; other modes print it at its own size at the top left).
 */
public class PageSetupModel {
    public static final byte FILL_STRETCH = 3;

    private Image backGround;
    private byte backGroundFillMode;

    public Image getBackGround() {
        return backGround;
    }

    public void setBackGround(Image backGround) {
        this.backGround = backGround;
    }

    public byte getBackGroundFillMode() {
        return backGroundFillMode;
    }

    public void setBackGroundFillMode(byte backGroundFillMode) {
        this.backGroundFillMode = backGroundFillMode;
    }
}
