// Stand-in for the platform's warning schedule reader.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

public class WarnScheduleReader {

    public static boolean idExists(String id) {
        return WarnScheduleMetaServiceHelper.idExists(id);
    }
}
