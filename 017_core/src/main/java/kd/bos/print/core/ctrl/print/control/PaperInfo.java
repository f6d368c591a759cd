package kd.bos.print.core.ctrl.print.control;

/**
 * The sheet a page is requested for; page providers lay out independently of it.
 */
public class PaperInfo {
}
