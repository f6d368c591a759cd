// Stand-in for the platform's metadata cache tools: the host reads metadata files each time, so dropping a
// number's cached metadata is only recorded.
package kd.bos.metadata.dao;

import kd.bos.host.HostLog;

public class MetaCacheUtils {

    public static void removeDistributeCache(String[] numbers) {
        HostLog.record("metadata cache dropped " + String.join(",", numbers));
    }
}
