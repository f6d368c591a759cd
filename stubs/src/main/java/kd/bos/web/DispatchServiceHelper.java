// Stand-in for the platform's service dispatcher: a service name and method, called on the host's service table.
package kd.bos.web;

import kd.bos.host.Services;

public class DispatchServiceHelper {

    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        return Services.invoke(serviceName, methodName, args);
    }
}
