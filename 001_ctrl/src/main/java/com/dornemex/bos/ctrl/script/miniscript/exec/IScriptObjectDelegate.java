package com.dornemex.bos.ctrl.script.miniscript.exec;

import java.util.List;

/**
 * A script object that hands the calls of a script on to the objects behind it.
 */
public interface IScriptObjectDelegate {
	Object invoke(String methodName, List params, boolean scriptThis);
}
