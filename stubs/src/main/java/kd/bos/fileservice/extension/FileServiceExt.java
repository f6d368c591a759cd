// Stand-in for the platform's file-service extension point: path mapping, file checks and byte coding.
package kd.bos.fileservice.extension;

import java.io.InputStream;

public interface FileServiceExt {

    String getRealPath(String pathOrId);

    default InputStream checkFile(InputStream in, String fileName) {
        return in;
    }

    default String save(String path) {
        return path;
    }

    default InputStream encode(String path, InputStream in) {
        return in;
    }

    default InputStream decode(String path, InputStream in) {
        return in;
    }
}
