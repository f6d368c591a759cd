// Stand-in for the platform's plug-in entry of a form or template's metadata: its class name, kind and switch.
package kd.bos.metadata;

public class Plugin {
    private String className;
    private String type;
    private boolean enabled = true;

    public Plugin() {
    }

    public Plugin(String className, String type, boolean enabled) {
        this.className = className;
        this.type = type;
        this.enabled = enabled;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
