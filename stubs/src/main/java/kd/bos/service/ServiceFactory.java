// Stand-in for the platform's service factory: the host's service table.
package kd.bos.service;

import kd.bos.host.Services;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        return (T) Services.get(cls.getSimpleName());
    }

    public static Object getService(String name) {
        return Services.get(name);
    }
}
