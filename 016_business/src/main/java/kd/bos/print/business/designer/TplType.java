package kd.bos.print.business.designer;

/**
 * The two kinds of templates the designer edits: a form's print template (bos_print_meta) and a sample
 * template of the template library (bos_printtpl_lbr). The name is the value stored as the template's
 * type and passed to the designer as "tplType".
 */
public enum TplType {
    PrintTpl,
    PrintTplMetadata
}
