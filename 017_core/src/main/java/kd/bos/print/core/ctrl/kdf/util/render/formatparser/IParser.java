package kd.bos.print.core.ctrl.kdf.util.render.formatparser;

import java.text.AttributedString;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Turns marked-up text into styled text on top of a base style.
 */
public interface IParser {
    AttributedString parse(String source, Style style);
}
