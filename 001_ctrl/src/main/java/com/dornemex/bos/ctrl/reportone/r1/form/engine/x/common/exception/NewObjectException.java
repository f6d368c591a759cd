/*
 * Unchecked exception in the XRuntimeException family; outside its package and subclasses, it can
 * only be created with a message.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

public class NewObjectException extends XRuntimeException {
	protected NewObjectException() {
		super();
	}

	public NewObjectException(String message) {
		super(message);
	}

	protected NewObjectException(Throwable cause) {
		super(cause);
	}

	protected NewObjectException(String message, Throwable cause) {
		super(message, cause);
	}

}
