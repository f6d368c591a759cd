// Stand-in for the platform's dispatcher between apps: every app runs in this process, so a service name and
// method go to the host's service table (e.g. "BosPrintService" -> kd.bos.print.service.BosPrintServiceImpl).
package kd.bos.login.service;

import kd.bos.host.Services;

public class DispatchServiceHelper {

    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... args) {
        return Services.invoke(serviceName, methodName, args);
    }
}
