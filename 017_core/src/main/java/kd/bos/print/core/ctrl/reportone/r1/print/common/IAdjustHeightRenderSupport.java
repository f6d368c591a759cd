package kd.bos.print.core.ctrl.reportone.r1.print.common;

/**
 * A widget whose text is drawn with the line breaks {@link AdjustHeightRenderer} measured.
 */
public interface IAdjustHeightRenderSupport {
    boolean isUseAdjustHeightRender();
}
