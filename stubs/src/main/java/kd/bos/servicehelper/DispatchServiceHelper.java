// Stand-in for the platform's service dispatcher: a service of an app, called on the host's service table.
package kd.bos.servicehelper;

import kd.bos.host.Services;

public class DispatchServiceHelper {

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return Services.invoke(serviceName, methodName, args);
    }
}
