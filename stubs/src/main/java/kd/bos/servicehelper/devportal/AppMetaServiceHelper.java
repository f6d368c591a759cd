// Stand-in for the platform's app metadata helper: an app (bos_devportal_bizapp row) as app metadata, version
// "1.0", with one function packet named after the app.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.host.Orm;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    private AppMetaServiceHelper() {
    }

    /** The app's metadata, or null for an app that is not there. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean withExtension) {
        DynamicObject app = appId == null ? null : Orm.loadSingle("bos_devportal_bizapp", appId);
        if (app == null) {
            return null;
        }
        AppMetadata meta = new AppMetadata(appId, app.getString("number"), "1.0");
        meta.getAppFunctionPackets().add(new AppFunctionPacketElement(appId + "_unit", app.getString("number")));
        return meta;
    }
}
