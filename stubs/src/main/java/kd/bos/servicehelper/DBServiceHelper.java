// Stand-in for the platform's id service.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static String genStringId() {
        return DB.genStringId(null);
    }

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
