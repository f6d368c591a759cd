/*
 * Unchecked exception for an unsupported function; its cause-only constructor leaves the message
 * null because XRuntimeException passes null explicitly.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

/**
 * unsupported function.
 */
public class UnsupportedException extends XRuntimeException {
	protected UnsupportedException() {
		super();
	}

	public UnsupportedException(String message) {
		super(message);
	}

	protected UnsupportedException(Throwable cause) {
		super(cause);
	}

	protected UnsupportedException(String message, Throwable cause) {
		super(message, cause);
	}

}
