/*
 * Adapts the old engine's widget helper to the print model's helper interface. Formula running,
 * output marking, delayed variables and the data context pass straight through. Data access is
 * rewrapped so that each field value comes back as a typed field.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.data;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * The old engine's helper as the print model's grid expressions read it: field values as typed
 * fields.
 */
public class NewEngineHelper implements kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper {
	private final IWidgetExecuteHelper helper;

	public NewEngineHelper(IWidgetExecuteHelper helper) {
		this.helper = helper;
	}

	@Override
	public IDataHelper getDataHelper() {
		// The old engine's data helper is fetched once per getDataHelper call, and each call
		// returns a new wrapper around the helper current at that moment.
		final IWidgetExecuteHelper.IDataHelper data = helper.getDataHelper();
		return new IDataHelper() {
			@Override
			public R1PDataVisitor getDataVisitor(String ds) {
				return null;
			}

			@Override
			public int getRowsCount(String ds) {
				return data.getRowsCount(ds);
			}

			@Override
			public boolean isContextRelative() {
				return data.isContextRelative();
			}

			@Override
			public Field getFieldValue(String ds, String field) {
				Variant v = data.getFieldValue(ds, field);
				// A missing variant and a variant holding null both become NullField. Any other
				// value is wrapped as an ObjectField unchanged.
				return v == null || v.getValue() == null ? NullField.get() : new ObjectField(v.getValue());
			}

			@Override
			public byte[] getImageByte(String imageKey) {
				return null;
			}
		};
	}

	@Override
	public void setDataHelper(IDataHelper dataHelper) {
		// The data helper cannot be replaced through this adapter; every call throws.
		throw new UnsupportedOperationException("the old engine keeps its own data helper");
	}

	@Override
	public void markOutputId(IPrintWidget widget) {
		helper.markOutputId(widget);
	}

	@Override
	public Object runFormula(IPrintWidget widget, String formula) {
		return helper.runFormula(widget, formula);
	}

	@Override
	public DelayVarProvider getDelayVarProvider() {
		return helper.getDelayVarProvider();
	}

	@Override
	public DataUsingContext getDataContext() {
		return helper.getDataContext();
	}
}
