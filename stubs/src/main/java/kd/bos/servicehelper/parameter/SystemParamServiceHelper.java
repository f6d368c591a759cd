// Stand-in for the platform's system parameters: whether errors show their stack trace (-DshowStackTrace=true).
package kd.bos.servicehelper.parameter;

public class SystemParamServiceHelper {

    public static Boolean isShowStackTrace() {
        return Boolean.valueOf(Boolean.getBoolean("showStackTrace"));
    }
}
