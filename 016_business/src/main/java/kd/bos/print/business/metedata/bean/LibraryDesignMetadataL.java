/*
 * Per-language names of library sample templates; every column comes from the base class.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;

@DataEntityTypeAttribute(name = "bos_printtpl_lbr_l", tableName = "t_svc_printtpl_L")
public class LibraryDesignMetadataL extends AbstractDesignMetadataL {
}
