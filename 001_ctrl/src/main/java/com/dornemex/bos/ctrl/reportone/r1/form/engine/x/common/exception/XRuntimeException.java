/*
 * Unchecked base of the exceptions beside it; a cause-only build keeps a null message, and
 * makeException gives public access to the message-and-cause constructor.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

public class XRuntimeException extends RuntimeException {
	protected XRuntimeException() {
		super();
	}

	public XRuntimeException(String message) {
		super(message);
	}

	protected XRuntimeException(Throwable cause) {
		super((String) null, cause);
	}

	protected XRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public static XRuntimeException makeException(String msg, Throwable e) {
		return new XRuntimeException(msg, e);
	}

}
