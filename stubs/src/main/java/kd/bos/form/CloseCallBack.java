// Stand-in for the platform's close call-back: which plug-in of the parent hears the child close, under which id.
package kd.bos.form;

public class CloseCallBack {
    private final String controllerClassName;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String controllerClassName, String actionId) {
        this.controllerClassName = controllerClassName;
        this.actionId = actionId;
    }

    public String getControllerClassName() {
        return controllerClassName;
    }

    public String getActionId() {
        return actionId;
    }
}
