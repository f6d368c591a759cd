/*
 * Per-thread mutable layout state for the HTML export. HTMLUtils writes it and reads it back to
 * place boxes in relative mode. get() creates a context on a thread's first use, and that one
 * object stays on the thread. set() can replace it but not clear it. Nothing here resets the
 * fields, so values set earlier on a thread remain for later calls on that thread.
 */
package kd.bos.print.core.utils;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * html 上下文辅助类
 */
public class HtmlContext {
    /**
     * Holds one context per thread; the thread reaches it only through get and set.
     */
    private static ThreadLocal<HtmlContext> current = new ThreadLocal<>();
    boolean relativePosition;
    /**
     * The height and y fields below are combined in HTMLUtils.convertRectange and
     * HTMLUtils.setContextCurrentYValue to turn an absolute y into a relative top.
     */
    double maxHeight;
    double currentYValue;
    double currentHeight;
    double currentTop;
    double orginalHeight;
    double maxY;
    double firstY;
    Rectangle pageSize;
    R1PrintInfo printInfo;

    private static HtmlContext create() {
        return new HtmlContext();
    }

    /**
     * Creates and stores a fresh context the first time a thread asks, so callers never see null.
     */
    public static HtmlContext get() {
        if (current.get() == null) {
            set(create());
        }

        return current.get();
    }

    /**
     * A null argument is ignored, so the thread keeps its current context.
     */
    public static void set(HtmlContext context) {
        if (context != null) {
            current.set(context);
        }

    }

    public boolean isRelativePosition() {
        return this.relativePosition;
    }

    public void setRelativePosition(boolean relativePosition) {
        this.relativePosition = relativePosition;
    }

    public double getMaxHeight() {
        return this.maxHeight;
    }

    public void setMaxHeight(double maxHeight) {
        this.maxHeight = maxHeight;
    }

    public double getCurrentYValue() {
        return this.currentYValue;
    }

    public void setCurrentYValue(double currentYValue) {
        this.currentYValue = currentYValue;
    }

    public double getCurrentHeight() {
        return this.currentHeight;
    }

    public void setCurrentHeight(double currentHeight) {
        this.currentHeight = currentHeight;
    }

    public double getCurrentTop() {
        return this.currentTop;
    }

    public void setCurrentTop(double currentTop) {
        this.currentTop = currentTop;
    }

    public double getMaxY() {
        return this.maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public double getFirstY() {
        return this.firstY;
    }

    public void setFirstY(double firstY) {
        this.firstY = firstY;
    }

    /**
     * With no page size set, A4 is stored and returned from then on.
     */
    public Rectangle getPageSize() {
        if (this.pageSize == null) {
            this.pageSize = PageSize.A4;
        }
        return this.pageSize;
    }

    public void setPageSize(Rectangle pageSize) {
        this.pageSize = pageSize;
    }

    public R1PrintInfo getPrintInfo() {
        return this.printInfo;
    }

    public void setPrintInfo(R1PrintInfo printInfo) {
        this.printInfo = printInfo;
    }

    public double getOrginalHeight() {
        return this.orginalHeight;
    }

    public void setOrginalHeight(double orginalHeight) {
        this.orginalHeight = orginalHeight;
    }

}
