/*
 * A Variant that can hide its value. When canPrint is false, toString and getValue return
 * displayValue, which is "******" by default, instead of the stored value. getRealValue returns
 * the stored value whether or not it is hidden.
 */
package kd.bos.print.core.ctrl.common.variant;

public class VariantExt extends Variant {

	private boolean canPrint = Boolean.TRUE;
	private String displayValue = "******";
	
	@Override
	public boolean isCanPrint() {
		return canPrint;
	}
	/**
	 * 无权值为false，默认true
	 */
	public void setCanPrint(boolean canPrint) {
		this.canPrint = canPrint;
	}
	public String getDisplayValue() {
		return displayValue;
	}
	/**
	 * 无权显示值，默认******
	 */
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
	
	@Override
	public String toString() {
		// When printing is allowed, the stored value's text is returned; otherwise the mask text
		// is returned.
		if(canPrint){
			return super.toString();
		}
		return displayValue;
	}
	
	@Override
	public Object getValue() {
		if(canPrint){
			return super.getValue();
		}
		return displayValue;
	}
	
	@Override
	public Object getRealValue() {
		// This skips the canPrint check, so callers that need the stored value get it even while
		// it is hidden.
		return super.getValue();
	}
	
}
