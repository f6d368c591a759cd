package kd.bos.print.api.metedata.control;

/**
 * A one-dimensional barcode of the bound value (or the bind text): its encoding (e.g. "CODE128"), its
 * rotation in degrees and whether the text is printed under the bars.
 */
public class Barcode extends BaseDsControl {

    private String encodeMode;

    private int rotate;

    private boolean showLabel;

    public String getEncodeMode() {
        return encodeMode;
    }

    public void setEncodeMode(String encodeMode) {
        this.encodeMode = encodeMode;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }
}
