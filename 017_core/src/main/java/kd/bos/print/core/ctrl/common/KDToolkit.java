package kd.bos.print.core.ctrl.common;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Screen facts the engine converts its units with.
 */
public class KDToolkit {
    private static final int DEFAULT_DPI = 96;

    /**
     * The screen resolution; a headless server has no screen, so it works at 96 DPI.
     */
    public static int getCurrentDpi() {
        if (GraphicsEnvironment.isHeadless()) {
            return DEFAULT_DPI;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }
}
