// Stand-in for the platform's base-data field editor: its field and the display template (e.g. "number-name").
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class BasedataEdit extends Control {
    private String displayProp;

    public String getFieldKey() {
        return getKey();
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }
}
