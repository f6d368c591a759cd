// Stand-in for the platform's file service interface.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface FileService {

    /** The largest upload in bytes. */
    int getMaxUploadSize();

    long maxUploadSize();

    String upload(FileItem item);

    List<String> upload(FileItem[] items);

    String compressPicUpload(FileItem item, long compressPicSize);

    void download(String path, HttpServletResponse response, String userAgent) throws IOException;

    /**
     * Writes the file to a stream (the print engine fetches pictures this way).
     */
    default void download(String path, OutputStream out, String userAgent) {
        throw new UnsupportedOperationException("download to a stream");
    }

    void delete(String path);

    boolean exists(String path);

    Map<String, Object> preview(String fileName, String path, String userAgent);

    Map<String, Object> previewFromCache(String fileName, String path, String userAgent, InputStream in);

    Map<String, Object> previewWPS(String fileName, String path, String userAgent, Map<String, String> config);

    Map<String, Object> previewFromCacheWPS(String fileName, String path, String userAgent, InputStream in,
        Map<String, String> config);

    void removePreview(String id);

    void batchDownload(BatchDownloadRequest request, HttpServletResponse response, String userAgent) throws IOException;

    /** The bytes kept at a path (or at the path a download link names). */
    InputStream getInputStream(String path);

    /** The files and folders of the request, zipped into a stream. */
    void batchDownload(BatchDownloadRequest request, java.io.OutputStream out, String userAgent) throws IOException;
}
