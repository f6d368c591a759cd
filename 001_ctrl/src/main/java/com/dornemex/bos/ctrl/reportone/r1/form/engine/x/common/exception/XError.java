/*
 * Error subclass in which makeError is the public way to attach a cause; the cause-only
 * constructor lets Error set the message to the cause's toString.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

public class XError extends Error {
	protected XError() {
		super();
	}

	public XError(String message) {
		super(message);
	}

	protected XError(Throwable cause) {
		super(cause);
	}

	protected XError(String message, Throwable cause) {
		super(message, cause);
	}

	public static XError makeError(String msg, Throwable e) {
		return new XError(msg, e);
	}
}
