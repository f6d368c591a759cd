// Stand-in for the platform's operation-log service interface (served by kd.bos.host.HostLogService).
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo info);
}
