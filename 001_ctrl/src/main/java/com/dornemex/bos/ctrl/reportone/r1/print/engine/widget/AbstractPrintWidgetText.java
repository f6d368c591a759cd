/*
 * Keeps a text widget's data source, its original value, and the value it prints as a variant
 * together with the text made from it. setValue stores the variant and rebuilds the text at once,
 * while setOutputValue alone leaves the text as it was until formatOutput is called.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.model.IDatasourceSupport;

/**
 * The old engine's text widget: its value is a variant, formatted into the text it prints.
 */
public abstract class AbstractPrintWidgetText extends AbstractPrintWidget implements IDatasourceSupport {
	private String datasource;
	private String outputText;
	private String oriValue;
	private Variant outputValue;

	@Override
	public kd.bos.print.core.model.widget.IPrintWidget copy() {
		// The copy carries over the data source and original value from this widget.
		AbstractPrintWidgetText w = (AbstractPrintWidgetText) super.copy();
		w.datasource = datasource;
		w.oriValue = oriValue;
		return w;
	}

	public Variant getOutputValue() {
		return outputValue;
	}

	public void setOutputValue(Variant outputValue) {
		this.outputValue = outputValue;
	}

	/**
	 * A formula's result: a variant as it is, anything else wrapped.
	 */
	public void setValue(Object value) {
		setOutputValue(value instanceof Variant ? (Variant) value : new Variant(value));
		formatOutput();
	}

	public void formatOutput() {
		// A null variant, or a variant holding null, prints as an empty string; anything else
		// prints as its toString.
		setOutputText(outputValue == null || outputValue.getValue() == null ? "" : outputValue.getValue().toString());
	}

	public String getOutputText() {
		return outputText;
	}

	public void setOutputText(String outputText) {
		this.outputText = outputText;
	}

	public String getOriValue() {
		return oriValue;
	}

	public void setOriValue(String oriValue) {
		this.oriValue = oriValue;
	}

	@Override
	public String getDatasource() {
		return datasource;
	}

	@Override
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
