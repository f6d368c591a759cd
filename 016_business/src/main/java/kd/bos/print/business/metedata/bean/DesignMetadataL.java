/*
 * Per-language names of form print templates; every column comes from the base class.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;

@DataEntityTypeAttribute(name = "bos_print_meta_l", tableName = "t_svc_printmeta_L")
public class DesignMetadataL extends AbstractDesignMetadataL {
}
