/*
 * Wraps a single bound Field as an IBind.IBindField; setField may replace or clear it, and
 * toString delegates to it when present.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.data;

public class BindField implements IBind.IBindField {
	private Field _field;

	public void setField(Field field) {
		_field = field;
	}

	public Field getField() {
		return _field;
	}

	/**
	 * Shows "Invalid" while no field is set.
	 */
	public String toString() {
		if (_field != null) {
			return _field.toString();
		}

		return "Invalid";
	}
}
