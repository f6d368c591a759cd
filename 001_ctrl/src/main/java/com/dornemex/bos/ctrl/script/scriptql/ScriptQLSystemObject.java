package com.dornemex.bos.ctrl.script.scriptql;

/**
 * The functions a script query may call besides its key words.
 */
public class ScriptQLSystemObject {
}
