package com.dornemex.bos.ctrl.script.miniscript.exec;

import com.dornemex.bos.ctrl.script.miniscript.ScriptContext;

import java.util.List;

/**
 * The object a mini-script calls its functions on, in the context of one run.
 */
public class SystemObject {
	private final ScriptContext scriptContext;

	public SystemObject(ScriptContext scriptContext) {
		this.scriptContext = scriptContext;
	}

	public ScriptContext getScriptContext() {
		return scriptContext;
	}

	/**
	 * The result of calling a function; this object knows none.
	 */
	public Object invoke(String methodName, List params, boolean scriptThis) {
		return null;
	}
}
