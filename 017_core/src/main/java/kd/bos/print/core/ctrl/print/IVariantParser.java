package kd.bos.print.core.ctrl.print;

import kd.bos.print.core.model.ui.component.PainterInfo;

/**
 * Gives the value of a delayed variable (such as the page total) when a page is drawn.
 */
public interface IVariantParser {
    String parse(String name, PainterInfo painterInfo);
}
