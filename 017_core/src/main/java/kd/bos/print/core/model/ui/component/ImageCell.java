package kd.bos.print.core.model.ui.component;

import java.awt.Image;

/**
 * A painter drawing a picture, scaled into its bounds by the scale mode.
 */
public class ImageCell extends AbstractPainter {
    private Image image;
    private int scale;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
