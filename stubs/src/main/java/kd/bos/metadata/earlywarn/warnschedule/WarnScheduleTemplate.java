// Stand-in for the platform's warning schedule template: a blank schedule under a new id, off.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.servicehelper.DBServiceHelper;

public class WarnScheduleTemplate {

    public static WarnScheduleMetadata createBlankMeta() {
        WarnScheduleMetadata meta = new WarnScheduleMetadata();
        meta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        return meta;
    }
}
