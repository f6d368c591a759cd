// The host's metadata log service: each entry is recorded for the launcher to print (its content's size only).
package kd.bos.host;

import kd.bos.service.metadata.MetadataLogService;

public class HostMetadataLogService implements MetadataLogService {

    public void addMetaLog(String id, String number, String content, int logType, long logId, int metaType) {
        HostLog.record("metadata log " + number + " (" + id + ") type " + logType + ", " + (content == null ? 0 : content.length()) + " chars");
    }
}
