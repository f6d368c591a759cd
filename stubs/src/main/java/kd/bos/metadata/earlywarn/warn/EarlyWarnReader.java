// Stand-in for the platform's warning object reader.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.host.Orm;

public class EarlyWarnReader {

    public static boolean idExists(String id) {
        return id != null && Orm.loadSingle("warn_earlywarn", id) != null;
    }
}
