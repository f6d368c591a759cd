// Stand-in for the platform's file log: records each file record.
package kd.bos.servicehelper.util;

import java.util.List;

import kd.bos.host.HostLog;
import kd.bos.servicehelper.FileRecord;

public class FileRecordUtil {

    public static void doLog(List<FileRecord> records) {
        for (FileRecord r : records) {
            HostLog.record("file record " + r.getUrl() + " by user " + r.getUserId());
        }
    }
}
