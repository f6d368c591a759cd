/*
 * Unchecked exception for a circular reference; outside its package and subclasses, it can only be
 * built from a message.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

/**
 * 当有循环引用的时候用这个异常。
 */
public class CircularReferenceException extends XRuntimeException {
	protected CircularReferenceException() {
		super();
	}

	public CircularReferenceException(String message) {
		super(message);
	}

	protected CircularReferenceException(Throwable cause) {
		super(cause);
	}

	protected CircularReferenceException(String message, Throwable cause) {
		super(message, cause);
	}

}
