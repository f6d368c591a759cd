// Stand-in for the platform's session manager: the open pages of the session, by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.host.HostView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** Marks the thread as serving a request (nothing to do here). */
    public void setRequestThread(boolean requestThread) {
    }

    public IFormView getViewNoPlugin(String pageId) {
        return HostView.page(pageId);
    }

    public IFormView getView(String pageId) {
        return HostView.page(pageId);
    }
}
