// Stand-in for the platform's downloadable temp-file cache: a kept file by its config key and id.
package kd.bos.cache.tempfile;

import java.io.InputStream;

public interface TempFileCacheDownloadable {

    Content get(String configKey, String id);

    interface Content {

        String getFilename();

        InputStream getInputStream();
    }
}
