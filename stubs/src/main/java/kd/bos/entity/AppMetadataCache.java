// Stand-in for the platform's app metadata cache: apps (bos_devportal_bizapp) by number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        DynamicObjectCollection rows = Orm.load("bos_devportal_bizapp", new QFilter("number", "=", appNumber));
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no app " + appNumber);
        }
        return new AppInfo(rows.get(0).getString("id"), appNumber);
    }
}
