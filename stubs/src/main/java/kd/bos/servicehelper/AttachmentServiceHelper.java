// Stand-in for the platform's attachment helper: name check, picture-compression size (-Dcompresspic.size, KB,
// default 0 = off), temp file to file service, link coding (none here) and bulk binding, which is the platform's
// own work: the request is recorded and checked for its list of bindings.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.HostLog;
import kd.bos.util.FileNameUtils;

public class AttachmentServiceHelper {
    private static final String SPECIAL = "\\/:*?\"<>|";

    public static String checkSpeSymbol(String fileName) {
        StringBuilder found = new StringBuilder();
        for (char c : fileName.toCharArray()) {
            if (SPECIAL.indexOf(c) >= 0 && found.indexOf(String.valueOf(c)) < 0) {
                found.append(c);
            }
        }
        return found.toString();
    }

    public static long getCompressPicSize() {
        return Long.getLong("compresspic.size", 0L);
    }

    public static String getEncreptURL(String url) {
        return url;
    }

    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object uid, String fileName,
        boolean encrypt) {
        InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl);
        RequestContext rc = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), String.valueOf(uid), fileName);
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, in));
    }

    /** The bills among the keys that have attachments; bindings are only recorded here, so none has. */
    public static java.util.Set<Object> filterExistAttachmentByExport(String entity, java.util.Set<Object> pks) {
        return new java.util.HashSet<>();
    }

    public static java.util.List<Map<String, Object>> getAttachmentsByExport(String entity, Object pk) {
        return new java.util.ArrayList<>();
    }

    public static void bindingAttachment(Map<String, Object> params) {
        if (params == null || !(params.get("attachments") instanceof java.util.List)) {
            throw new IllegalArgumentException("attachments (a list of bindings) is required");
        }
        HostLog.record("attachment binding requested: " + params);
    }
}
