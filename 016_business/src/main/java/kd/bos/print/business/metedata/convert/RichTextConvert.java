/*
 * Converts rich text controls onto a new RichText through the base mapping.
 */
package kd.bos.print.business.metedata.convert;

import kd.bos.print.api.metedata.control.RichText;

public class RichTextConvert extends BaseMetadataConvert<RichText> {

    public RichTextConvert() {
        super(RichText.class);
    }
}
