package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.io.Serializable;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Ties a data source to another one: the associated source, its field, and the value that field
 * has in the associated source's current row.
 */
public class R1PrintDataParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String _id;
	protected String _associateSource;
	protected String _associateField;
	protected Variant _value;

	public String getId() {
		return _id;
	}

	public String getAssociateSource() {
		return _associateSource;
	}

	public String getAssociateField() {
		return _associateField;
	}

	public Variant getValue() {
		return _value;
	}
}
