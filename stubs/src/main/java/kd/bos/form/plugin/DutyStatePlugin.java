// Stand-in for the platform's plug-in of its disclaimer form (bos_dutystate): OK stores the checkbox as the user's
// setting "<user>bos_dutystateuserDutyState" ("checkboxfieldTrue" once the user accepts), which the font lists read
// before "new", and closes the form.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class DutyStatePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        long userId = RequestContext.get().getCurrUserId();
        boolean accepted = Boolean.TRUE.equals(getModel().getValue("checkboxfield"));
        UserConfigServiceHelper.setSetting(userId, userId + "bos_dutystateuserDutyState", "checkboxfield" + (accepted ? "True" : "False"));
        getView().close();
    }
}
