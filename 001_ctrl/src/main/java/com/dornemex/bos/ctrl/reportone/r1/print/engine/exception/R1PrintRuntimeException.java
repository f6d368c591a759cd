package com.dornemex.bos.ctrl.reportone.r1.print.engine.exception;

/**
 * An error of the old print engine that callers are not made to handle.
 */
public class R1PrintRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public R1PrintRuntimeException(String message) {
		super(message);
	}

	public R1PrintRuntimeException(Throwable cause) {
		super(cause);
	}
}
