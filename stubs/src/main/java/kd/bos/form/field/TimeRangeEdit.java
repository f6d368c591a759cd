// Stand-in for the platform's time-range editor.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class TimeRangeEdit extends Control {

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }
}
