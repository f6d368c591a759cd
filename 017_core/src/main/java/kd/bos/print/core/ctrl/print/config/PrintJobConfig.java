package kd.bos.print.core.ctrl.print.config;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;

/**
 * Paper settings of a print job: the print request attributes (media, orientation), the margins
 * around the body and the page setup (background).
 */
public class PrintJobConfig {
    private final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    private final PageSetupModel pageSetupModel = new PageSetupModel();
    // in micrometres, the unit of javax.print sizes
    private int leftMargin;
    private int rightMargin;
    private int bodyTopMargin;
    private int bodyBottomMargin;

    public PrintRequestAttributeSet getPrintRequestAttributeSet() {
        return attributes;
    }

    public void addAttribute(PrintRequestAttribute attribute) {
        attributes.add(attribute);
    }

    public PageSetupModel getPageSetupModel() {
        return pageSetupModel;
    }

    /**
     * The margin is value units of units micrometres each (Size2DSyntax.MM, INCH).
     */
    public void setLeftMargin(int value, int units) {
        leftMargin = value * units;
    }

    public void setRightMargin(int value, int units) {
        rightMargin = value * units;
    }

    public void setBodyTopMargin(int value, int units) {
        bodyTopMargin = value * units;
    }

    public void setBodyBottomMargin(int value, int units) {
        bodyBottomMargin = value * units;
    }

    public float getLeftMargin(int units) {
        return (float) leftMargin / units;
    }

    public float getRightMargin(int units) {
        return (float) rightMargin / units;
    }

    public float getBodyTopMargin(int units) {
        return (float) bodyTopMargin / units;
    }

    public float getBodyBottomMargin(int units) {
        return (float) bodyBottomMargin / units;
    }

    /**
     * The size of the job's media; A4 when none is set.
     */
    public MediaSize getMediaSize() {
        Object media = attributes.get(javax.print.attribute.standard.Media.class);
        MediaSize size = media instanceof MediaSizeName ? MediaSize.getMediaSizeForName((MediaSizeName) media) : null;
        return size != null ? size : MediaSize.ISO.A4;
    }

    public boolean isLandscape() {
        return OrientationRequested.LANDSCAPE.equals(attributes.get(OrientationRequested.class));
    }

    /**
     * Width and height of the paper in the units, as the job's media gives them.
     */
    public float[] getPaperSize(int units) {
        MediaSize size = getMediaSize();
        return new float[] {size.getX(units), size.getY(units)};
    }
}
