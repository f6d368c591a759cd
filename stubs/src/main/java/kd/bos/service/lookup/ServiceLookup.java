// Stand-in for the platform's service lookup: the app that serves an app's services; here each serves its own.
package kd.bos.service.lookup;

public class ServiceLookup {

    public static String getServiceAppId(String appId) {
        return appId;
    }
}
