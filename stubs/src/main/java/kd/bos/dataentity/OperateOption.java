// Stand-in for the platform's operation options: named variables an operation and its plug-ins read.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
