/*
 * Paints a one-dimensional barcode from the bar sets held in a BarcodeContext. It derives a
 * per-module bar width from the widget width, stores the resulting bar zone geometry back into the
 * context, clears the whole area white, then draws each run of same-colored modules as a single
 * rectangle. A quiet zone of ten modules per side is added unless needXPaddings finds the barcode
 * type in the no-padding list. The graphics, size, scale flag, type and bar sets are all read from
 * the context, so it must be filled before doPaint runs.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;

import org.jbarcode.encode.BarSet;

public class WidthCodedPainter extends BaseBarPainter {

    /**
     * paint the barcode
     * 
     * @param barcodeContext barcodeContext
     */
    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        BarSet[] barSets = barcodeContext.getBarSets();

        /* calc the barcode parameters */
        double width = barcodeContext.getWidth();
        double height = barcodeContext.getHeight();
        // Ten modules of padding per side; e.g. width 240 with 100 data modules gives totalBars
        // 120 and a bar width of 2.0.
        int xPaddingBars = 10;
        if (!needXPaddings(barcodeContext)) {
            xPaddingBars = 0;
        }
        /* calc the (xPaddingBars*2+ the length of all barsets) */
        int totalBars = xPaddingBars * 2;
        for (int i = 0; i < barSets.length; i++) {
            totalBars += barSets[i].length();
        }

        /* calc barWidth */
        double barWidth = width / totalBars;
        //保留条形码条数0,1,2,3,4,5,6,7,8,9,...
        //条数只能是正整数；不然某列可能会有黑白灰三种颜色
        if (!barcodeContext.isScale()) {
            // Flooring keeps each module at a whole number of units; e.g. width 250 over 120
            // modules gives about 2.08, which floors to 2, so the zone is 240 wide and the 10
            // spare units are split as 5 on each side below.
            barWidth = MathUtils.floor(barWidth);
        }
        barcodeContext.setBarWidth(barWidth);
        /* calc barZone */
        double totalBarWidth = barWidth * totalBars;
        barcodeContext.setBarZoneWidth(totalBarWidth);
        double barZoneHeight = height;
        barcodeContext.setBarZoneHeight(barZoneHeight);
        /*
         * barZoneStartX is the starting x coordinate of the real barcode image. barcode is
         * in the horizontal middle of its parent widget
         */
        double barZoneStartX = (width - totalBarWidth) / (double) 2;
        barcodeContext.setBarZoneStartX(barZoneStartX);
        /* barPadding is the size of front and tail padding */
        double barPadding = xPaddingBars * barWidth;
        barcodeContext.setBarPaddingX(barPadding);

        GraphicsForBarcode g = barcodeContext.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0.0, 0.0, width, height);
        // Drawing begins after the left padding, so the padding keeps the white background.
        double x = barZoneStartX + xPaddingBars * barWidth;
        // prev starts as black; if the first module is white, the branch below sees a color
        // change, skips the zero-width black group and starts a white group.
        boolean prev = true;
        double groupWidth = 0;
        for (int i = 0; i < barSets.length; i++) {
            BarSet barSet = barSets[i];
            for (int j = 0; j < barSet.length(); j++) {
                boolean bit = barSet.get(j);

                // 相同颜色的连续条合并成一组绘制
                if (bit == prev) {
                    groupWidth += barWidth;
                }
                else {
                    // A group whose width rounds below one unit is not drawn, but x still advances
                    // by its width so later bars keep their positions; white groups are painted
                    // too, and every rectangle is inset two units from the top and bottom.
                    if (round(groupWidth) >= 1) {
                        g.setColor(prev ? Color.BLACK : Color.WHITE);
                        g.fillRect(x, 2.0, groupWidth, height - 4.0);
                    }
                    x += groupWidth;
                    groupWidth = barWidth;
                }
                prev = bit;
            }
        }
        // The last run is still pending when the loops end, so it is flushed here under the same
        // rounding rule.
        if (round(groupWidth) >= 1) {
            g.setColor(prev ? Color.BLACK : Color.WHITE);
            g.fillRect(x, 2.0, groupWidth, height - 4.0);
        }
    }

    private static String CODE128 = "code128";
    private static String EAN128 = "ean-128";
    private static String CODE39 = "code39";
    private static String CODE11 = "code11";
    private static String CODE39EXT = "code39-ext";
    private static String CODE93 = "code93";
    private static String CODE93EXT = "code93-ext";
    private static String EAN13 = "ean-13";
    private static String EAN8 = "ean-8";
    private static String CODABAR = "codabar";
    private static String Interleaved2of5 = "intl2of5";
    private static String MSI = "msi";
    private static String POSTNET = "postnet";
    private static String Standard2of5 = "standard2of5";
    private static String UPCA = "upc-a";
    private static String UPCE = "upc-e";
    private static String DATA_MATRIX = "datamatrix";
    private static String PDF417 = "pdf417";
    private static String QR = "qr";

    /* 这是一部分不需要在左右两端留空的barcodeTypeName */
    private static String[] nonXPaddingBarcodeTypes = { CODE128, EAN128, CODE93, CODE93EXT,
            CODE11, CODABAR, Interleaved2of5, Standard2of5, MSI, };

    /**
     * Compares the type name exactly and case-sensitively against the list; any other name,
     * including null, gets the ten-module padding.
     */
    private static boolean needXPaddings(BarcodeContext barcodeContext) {
        String barcodeType = barcodeContext.getBarcodeType();
        for (String type : nonXPaddingBarcodeTypes) {
            if (type.equals(barcodeContext.getBarcodeType())) {
                return false;
            }
        }
        return true;
    }

    private static int round(double d) {
        return (int) Math.round(d);
    }

}
