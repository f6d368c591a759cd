// Stand-in for the platform's temp-file cache.
package kd.bos.cache;

import java.io.InputStream;
import java.util.Map;

public interface TempFileCache {

    Map<String, String> save(String fileName, byte[] bytes, int timeoutSeconds);

    String saveAsUrl(String fileName, InputStream in, int timeoutSeconds);

    /** As saveAsUrl, with the server's address in front. */
    default String saveAsFullUrl(String fileName, InputStream in, int timeoutSeconds) {
        return kd.bos.context.RequestContext.get().getClientFullContextPath() + saveAsUrl(fileName, in, timeoutSeconds);
    }

    InputStream getInputStream(String url);

    void remove(String url);

    default String saveAsUrl(String fileName, byte[] bytes, int timeoutSeconds) {
        return saveAsUrl(fileName, new java.io.ByteArrayInputStream(bytes), timeoutSeconds);
    }
}
