package kd.bos.print.core.model.ui.component;

/**
 * A sheet of paper with the pages printed on it.
 */
public class Paper extends Canvas {
}
