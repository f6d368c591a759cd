// Stand-in for the platform's service dispatcher of the login layer: a service of an app called by name.
package kd.bos.login.service;

import kd.bos.host.Services;

public class DispatchServiceHelper {

    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(serviceName, methodName, args);
    }
}
