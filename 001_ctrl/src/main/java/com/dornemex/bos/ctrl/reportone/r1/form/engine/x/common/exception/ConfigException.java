/*
 * Unchecked exception for faulty configuration; outside its package and subclasses, it can only be
 * built from a message.
 */
package com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception;

/**
 * 配置信息异常。
 */
public class ConfigException extends XRuntimeException {
	protected ConfigException() {
		super();
	}

	public ConfigException(String message) {
		super(message);
	}

	protected ConfigException(Throwable cause) {
		super(cause);
	}

	protected ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

}
