/*
 * Converts paper settings onto a new Paper through the base mapping.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.print.api.metedata.control.Paper;

public class PaperConvert extends BaseMetadataConvert<Paper> {

    public PaperConvert() {
        super(Paper.class);
    }
}
