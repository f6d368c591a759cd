/*
 * Keeps the variables a script run left in a map keyed by name, where setting a name again
 * replaces its value.
 */
package kd.bos.print.core.ctrl.script.miniscript;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables a script run left behind.
 */
public class ScriptResult {
    private final Map<String, Object> vars = new HashMap<>();

    public Object getVar(String name) {
        return vars.get(name);
    }

    public void setVar(String name, Object value) {
        vars.put(name, value);
    }

    public void delVar(String name) {
        vars.remove(name);
    }

    /**
     * Tells a variable set to null apart from one never set, which getVar alone cannot.
     */
    public boolean hasVar(String name) {
        return vars.containsKey(name);
    }
}
