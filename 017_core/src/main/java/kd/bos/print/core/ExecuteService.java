/*
 * Static shortcuts that read the font service, the default font, the user identity and the
 * show-exp flag from the calling thread's ExecuteContext.
 */
package kd.bos.print.core;

import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrtFont;

/**
 * 执行服务
 */
public class ExecuteService {

    public static IFontService getFontService() {
        // A service proxy must already be set on this thread; otherwise getServiceProxy() returns
        // null and this lookup throws NullPointerException.
        return ExecuteContext.get().getServiceProxy().getFontService();
    }

    public static PrtFont getDefaultFont() {
        return getFontService().getDefaultFont();
    }

    public static IUserService getUserService() {
        return ExecuteContext.get().getServiceProxy().getUserService();
    }

    public static String getUserName() {
        return getUserService().getUserName();
    }

    public static String getTenantId() {
        return getUserService().getTenantId();
    }

    public static String getUserId() {
        return getUserService().getUserId();
    }

    public static boolean isShowExp() {
        return ExecuteContext.get().isShowExp();
    }

}
