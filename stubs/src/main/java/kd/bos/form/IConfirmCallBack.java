// Stand-in for the platform's confirm listener of a plug-in (a form plug-in hears its confirms already).
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {

    void confirmCallBack(MessageBoxClosedEvent e);
}
