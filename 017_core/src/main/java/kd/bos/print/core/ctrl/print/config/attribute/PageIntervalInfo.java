/*
 * Carries one gap value as a print request attribute, so it can sit in an attribute set next to
 * media and orientation.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The gap left between two pages printed one after the other on one paper, in millimetres.
 */
public class PageIntervalInfo implements PrintRequestAttribute {
    private static final long serialVersionUID = 1L;
    private static final PageIntervalInfo DEFAULT = new PageIntervalInfo(0);

    private final int interval;

    public PageIntervalInfo(int interval) {
        this.interval = interval;
    }

    public static PageIntervalInfo getDefault() {
        return DEFAULT;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public Class<? extends Attribute> getCategory() {
        // Its own class is the category, so an attribute set keeps at most one interval.
        return PageIntervalInfo.class;
    }

    @Override
    public String getName() {
        return "page-interval";
    }
}
