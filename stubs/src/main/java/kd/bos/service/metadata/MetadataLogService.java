// Stand-in for the platform's metadata log service: a metadata change (its content) written down.
package kd.bos.service.metadata;

public interface MetadataLogService {

    void addMetaLog(String id, String number, String content, int logType, long logId, int metaType);
}
