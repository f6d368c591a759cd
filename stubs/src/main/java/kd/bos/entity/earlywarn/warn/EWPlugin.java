// Stand-in for the platform's plug-in entry of a warning object: the class, whether it is on, a description.
package kd.bos.entity.earlywarn.warn;

public class EWPlugin {
    private String className;
    private String description;
    private boolean enabled;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
