package kd.bos.print.business.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * Whether the current user has been through the designer's guides ("0" the designer, "1" the grids):
 * a user setting that is "1" once the guide is finished.
 */
public class UserGideService {

    private static final String KEY_PREFIX = "bos_printdesigner_guide_";

    public static boolean isFinishGuide(String guideType) {
        long userId = RequestContext.get().getCurrUserId();
        return "1".equals(UserConfigServiceHelper.getSetting(userId, KEY_PREFIX + guideType));
    }

    public static void finishGuide(String guideType) {
        long userId = RequestContext.get().getCurrUserId();
        UserConfigServiceHelper.setSetting(userId, KEY_PREFIX + guideType, "1");
    }
}
