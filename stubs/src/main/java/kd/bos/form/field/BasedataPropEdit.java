// Stand-in for the platform's base-data property editor (a field of a referenced row shown on the form).
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class BasedataPropEdit extends Control {

    public LocaleString getDisplayName() {
        return new LocaleString(getKey());
    }
}
