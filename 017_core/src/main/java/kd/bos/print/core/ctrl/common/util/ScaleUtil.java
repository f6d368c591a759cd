package kd.bos.print.core.ctrl.common.util;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Zoom factor of a picture drawn into a box, by the picture's scale mode.
 */
public class ScaleUtil {
    /** 不缩放 */
    public static final int SCALE_NONE = 0;
    /** 拉伸填满 */
    public static final int SCALE_STRETCH = 1;
    /** 按宽度 */
    public static final int SCALE_WIDTH = 2;
    /** 按比例 */
    public static final int SCALE_RATIO = 3;

    public static double makeScale(int scale, Dimension src, Rectangle target) {
        if (src.width <= 0 || src.height <= 0) {
            return 1.0;
        }
        double zx = (double) target.width / src.width;
        double zy = (double) target.height / src.height;
        switch (scale) {
            case SCALE_RATIO:
                return Math.min(zx, zy);
            case SCALE_WIDTH:
                return zx;
            default:
                return 1.0;
        }
    }
}
