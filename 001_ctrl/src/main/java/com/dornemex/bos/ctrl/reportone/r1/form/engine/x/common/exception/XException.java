/*
 * Checked exception whose cause-only constructor passes a null message, so getMessage stays null
 * instead of copying the cause's text.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

public class XException extends Exception {
	protected XException() {
		super();
	}

	public XException(String message) {
		super(message);
	}

	protected XException(Throwable cause) {
		super((String) null, cause);
	}

	protected XException(String message, Throwable cause) {
		super(message, cause);
	}

}
