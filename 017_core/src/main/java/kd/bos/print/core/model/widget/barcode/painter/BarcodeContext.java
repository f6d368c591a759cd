/*
 * Carries one paint job for a bar painter: the encoded bar sets, the type text, the graphics
 * wrapper, the target size and the scale flag, all fixed when it is built. It also holds writable
 * layout values for the module width and the bar zone's width, height, start and padding.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import org.jbarcode.encode.BarSet;

/**
 * What a bar painter paints into and the layout it works out (module width, bar zone).
 */
public class BarcodeContext {
    /**
     * BarcodeUtils passes a single BarSet built from the encoded bits. The array is kept as given,
     * not copied.
     */
    private final BarSet[] barSets;
    private final String barcodeType;
    private final GraphicsForBarcode graphics;
    private final double width;
    /**
     * When the code text is shown, this is the box height minus the text strip, not the full
     * widget height.
     */
    private final double height;
    private final boolean scale;
    private double barWidth;
    private double barZoneWidth;
    private double barZoneHeight;
    private double barZoneStartX;
    private double barPaddingX;

    /**
     * The size is in the units of the wrapped graphics. The layout values start at 0 until their
     * setters are called.
     */
    public BarcodeContext(BarSet[] barSets, String barcodeType, GraphicsForBarcode graphics, double width,
            double height, boolean scale) {
        this.barSets = barSets;
        this.barcodeType = barcodeType;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public BarSet[] getBarSets() {
        return barSets;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public GraphicsForBarcode getGraphics() {
        return graphics;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * True when modules may take fractional widths to fill the whole width.
     */
    public boolean isScale() {
        return scale;
    }

    public void setBarWidth(double barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarZoneWidth(double barZoneWidth) {
        this.barZoneWidth = barZoneWidth;
    }

    public void setBarZoneHeight(double barZoneHeight) {
        this.barZoneHeight = barZoneHeight;
    }

    public void setBarZoneStartX(double barZoneStartX) {
        this.barZoneStartX = barZoneStartX;
    }

    public void setBarPaddingX(double barPaddingX) {
        this.barPaddingX = barPaddingX;
    }
}
