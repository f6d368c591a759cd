package kd.bos.print.core.ctrl.print.util;

import java.awt.Color;

/**
 * Unit conversions between the report's lom (0.1 mm) and print points (1/72 inch).
 */
public class KDPrinterUtils {
    public static final int SCREEN_RESOLUTION = 72;

    private static final double LOM_PER_INCH = 254.0;

    public static double lomToPrintPoint(int lom) {
        return lom * SCREEN_RESOLUTION / LOM_PER_INCH;
    }

    /**
     * "#rrggbb" or "rrggbb"; null when there is no colour.
     */
    public static Color hexToColor(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        String h = hex.trim();
        return new Color(Integer.parseInt(h.startsWith("#") ? h.substring(1) : h, 16));
    }
}
