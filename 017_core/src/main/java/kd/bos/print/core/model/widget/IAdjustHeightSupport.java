package kd.bos.print.core.model.widget;

/**
 * A widget that can grow to fit its content and carry what does not fit to the next page.
 */
public interface IAdjustHeightSupport {
    boolean isAdjustHeight();

    void setAdjustHeight(boolean adjustHeight);

    int getMaxHeightToAdjust();

    void setMaxHeightToAdjust(int maxHeight);

    boolean isRemainContent();

    void setRemainContent(boolean remain);
}
