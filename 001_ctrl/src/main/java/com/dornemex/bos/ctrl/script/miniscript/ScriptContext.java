/*
 * Keeps a run's variables by name in a HashMap; reading an unset name gives null, and setting a
 * name again replaces its value.
 */
package com.dornemex.bos.ctrl.script.miniscript;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables a mini-script run keeps.
 */
public class ScriptContext {
	private final Map<String, Object> vars = new HashMap<>();

	public Object getVar(String name) {
		return vars.get(name);
	}

	public void setVar(String name, Object value) {
		vars.put(name, value);
	}
}
