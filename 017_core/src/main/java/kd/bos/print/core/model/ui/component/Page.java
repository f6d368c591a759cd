package kd.bos.print.core.model.ui.component;

/**
 * One laid-out page; pages packed onto one sheet are painters of the first page.
 */
public class Page extends Canvas {
}
