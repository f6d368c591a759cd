// The host's operation-log service: each entry is recorded for the launcher to print.
package kd.bos.host;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;

public class HostLogService implements ILogService {

    public void addLog(AppLogInfo info) {
        HostLog.record("app log " + info);
    }
}
