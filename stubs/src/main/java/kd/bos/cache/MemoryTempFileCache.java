// Stand-in temp-file cache: bytes kept in memory, addressed by the links the platform's temp-file action serves
// (tempfile/download.do?configKey=...&id=...), after TempFileExtensionImpl.checkFile.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryTempFileCache implements TempFileCache, kd.bos.cache.tempfile.TempFileCacheDownloadable {
    public static final String CONFIG_KEY = "redis.serversForCache";
    private static final Pattern ID = Pattern.compile("[?&]id=([^&]+)");
    private static final Map<String, Object[]> FILES = new ConcurrentHashMap<>();

    public Map<String, String> save(String fileName, byte[] bytes, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        // the platform's cache runs the temp-file extension's file check on what it keeps
        bytes = new kd.bos.service.attachment.TempFileExtensionImpl().checkFile(bytes, fileName);
        FILES.put(id, new Object[] {fileName, bytes, System.currentTimeMillis() + timeoutSeconds * 1000L});
        Map<String, String> result = new HashMap<>();
        result.put("configKey", CONFIG_KEY);
        result.put("id", id);
        return result;
    }

    public String saveAsUrl(String fileName, InputStream in, int timeoutSeconds) {
        try {
            Map<String, String> cp = save(fileName, in.readAllBytes(), timeoutSeconds);
            return "tempfile/download.do?configKey=" + cp.get("configKey") + "&id=" + cp.get("id");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file kept under the id (or under the id of a link), or null once it has expired. */
    public static Object[] find(String idOrUrl) {
        Matcher m = ID.matcher(idOrUrl);
        String id = m.find() ? m.group(1) : idOrUrl;
        Object[] file = FILES.get(id);
        if (file != null && (Long) file[2] < System.currentTimeMillis()) {
            FILES.remove(id);
            return null;
        }
        return file;
    }

    public InputStream getInputStream(String url) {
        Object[] file = find(url);
        return file == null ? null : new ByteArrayInputStream((byte[]) file[1]);
    }

    public void remove(String url) {
        Object[] file = find(url);
        FILES.values().remove(file);
    }

    public Content get(String configKey, String id) {
        Object[] file = find(id);
        // one stream per content: a reader that asks for it on every read goes on where it was
        InputStream in = file == null ? null : new ByteArrayInputStream((byte[]) file[1]);
        return file == null ? null : new Content() {
            public String getFilename() {
                return (String) file[0];
            }

            public InputStream getInputStream() {
                return in;
            }
        };
    }
}
