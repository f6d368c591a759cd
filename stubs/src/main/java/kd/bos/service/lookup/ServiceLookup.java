// Stand-in for the platform's service lookup: every app's services run in this process, so an app is served by
// itself.
package kd.bos.service.lookup;

public class ServiceLookup {

    public static String getServiceAppId(String appId) {
        return appId;
    }
}
