// Stand-in for the platform's operation-log helper: an entry to the log service.
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

public class LogServiceHelper {

    private LogServiceHelper() {
    }

    public static void addLog(AppLogInfo info) {
        ServiceFactory.getService(ILogService.class).addLog(info);
    }
}
