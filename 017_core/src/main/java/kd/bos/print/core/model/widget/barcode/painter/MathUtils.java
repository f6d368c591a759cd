package kd.bos.print.core.model.widget.barcode.painter;

/**
 * Rounding of module sizes.
 */
public class MathUtils {
    public static double floor(double d) {
        return Math.floor(d);
    }
}
