package kd.bos.print.api.metedata.control;

/**
 * The page header (type "Header") or footer (type "Footer"): the controls whose parent is it repeat on
 * every page.
 */
public class HeaderFooter extends BaseControl {
}
