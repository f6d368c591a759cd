/*
 * Label cell that strips an enclosing "&[" and "]" from a string value, so "&[name]" is stored as
 * "name".
 */
package kd.bos.print.core.ctrl.print.xls.widget;

public class XlsVariantCell extends XlsLabelCell {

	@Override
	public void setValue(Object value) {
		// Non-string values throw ClassCastException; null and strings without both markers pass
		// through unchanged.
		String text = (String) value;
		if (text != null) {
			if (text.startsWith("&[") && text.endsWith("]")) {
				text = text.substring(2, text.length() - 1);
			}
		}
		super.setValue(text);
	}

}
