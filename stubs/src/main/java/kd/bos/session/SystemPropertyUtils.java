// Stand-in for the platform's tenant properties: the switches a run gives with -D (or "call java.lang.System
// setProperty"), the same for every tenant.
package kd.bos.session;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }
}
