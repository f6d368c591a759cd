// Stand-in file service: files kept in memory by path; the upload limit comes from -Dfileserver.maxsize (bytes,
// 100 MB). Uploads go through the file-service extension as the platform's do (checkFile, encode, then save maps the
// path to the id it returns); downloads decode; a batch download zips. Office-to-PDF preview is done by the
// platform's conversion service, which this host lacks: the request is recorded and answered with an error, and a
// spreadsheet preview is only recorded under an id until removePreview drops it.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.fileservice.utils.ExceptionUtil;
import kd.bos.host.HostLog;

public class MemoryFileService implements FileService {
    private static final Map<String, String> PREVIEWS = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final boolean image;

    public MemoryFileService() {
        this(false);
    }

    public MemoryFileService(boolean image) {
        this.image = image;
    }

    private FileServiceExt ext() {
        return image ? FileServiceExtFactory.getImageFileServiceExt() : FileServiceExtFactory.getAttachFileServiceExt();
    }

    public int getMaxUploadSize() {
        return Integer.getInteger("fileserver.maxsize", 100 * 1024 * 1024);
    }

    public long maxUploadSize() {
        return getMaxUploadSize();
    }

    public String upload(FileItem item) {
        try {
            FileServiceExt ext = ext();
            String path = item.getPath();
            InputStream in = ext.encode(path, ext.checkFile(item.getInputStream(), item.getFileName()));
            files.put(path, in.readAllBytes());
            HostLog.record("file stored " + path);
            return ext.save(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<String> upload(FileItem[] items) {
        List<String> urls = new ArrayList<>();
        for (FileItem item : items) {
            urls.add(upload(item));
        }
        return urls;
    }

    /** Scales the picture down until it is no larger than the size (KB), then stores it. */
    public String compressPicUpload(FileItem item, long compressPicSize) {
        try {
            byte[] bytes = item.getInputStream().readAllBytes();
            int before = bytes.length;
            while (bytes.length > compressPicSize * 1024) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                kd.bos.util.ImageUtils.scale(new ByteArrayInputStream(bytes), out, 0.8);
                bytes = out.toByteArray();
            }
            HostLog.record("picture compressed from " + before + " to " + bytes.length + " bytes");
            FileItem small = new FileItem(item.getFileName(), item.getPath(), new ByteArrayInputStream(bytes));
            return upload(small);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored bytes, decoded, or null. */
    public byte[] read(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            return null;
        }
        try {
            return ext().decode(path, new ByteArrayInputStream(bytes)).readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void download(String path, HttpServletResponse response, String userAgent) throws IOException {
        byte[] bytes = read(path);
        if (bytes == null) {
            throw new KDException(new ErrorCode("FILE_NOT_FOUND", "file not found: " + path));
        }
        OutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** Writes the bytes kept at the path; a path that keeps none fails as the other download does. */
    @Override
    public void download(String path, OutputStream out, String userAgent) {
        byte[] bytes = read(path);
        if (bytes == null) {
            throw new KDException(new ErrorCode("FILE_NOT_FOUND", "file not found: " + path));
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public void delete(String path) {
        if (files.remove(path) != null) {
            HostLog.record("file deleted " + path);
        }
    }

    public boolean exists(String path) {
        return files.containsKey(path);
    }

    public Map<String, Object> preview(String fileName, String path, String userAgent) {
        byte[] bytes = read(path);
        if (bytes == null) {
            return ExceptionUtil.setErrorInfo("file not found: " + path);
        }
        return previewFromCache(fileName, path, userAgent, new ByteArrayInputStream(bytes));
    }

    public Map<String, Object> previewFromCache(String fileName, String path, String userAgent, InputStream in) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        Map<String, Object> result = new HashMap<>();
        if (ext.startsWith("xls")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            PREVIEWS.put(id, path);
            HostLog.record("spreadsheet preview " + id + " made for " + fileName);
            Map<String, Object> data = new HashMap<>();
            data.put("id", id);
            data.put("fileName", fileName);
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.XLSX_SUCCESS.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), data);
        } else if (ext.startsWith("doc") || ext.startsWith("ppt")) {
            HostLog.record("office-to-PDF conversion requested for " + fileName);
            return ExceptionUtil.setErrorInfo("office conversion is not available on this host: " + fileName);
        } else {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.NOT_NEED_CHANGE.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), in);
            if ("txt".equals(ext)) {
                result.put(PreviewParams.CHARSET.getEnumName(), "UTF-8");
            }
        }
        return result;
    }

    public Map<String, Object> previewWPS(String fileName, String path, String userAgent, Map<String, String> config) {
        HostLog.record("external preview requested for " + fileName + " at " + config.get("yunHome.serverUrl"));
        return ExceptionUtil.setErrorInfo("the external preview service is not available on this host");
    }

    public Map<String, Object> previewFromCacheWPS(String fileName, String path, String userAgent, InputStream in,
        Map<String, String> config) {
        return previewWPS(fileName, path, userAgent, config);
    }

    public void removePreview(String id) {
        if (PREVIEWS.remove(id) == null) {
            throw new IllegalArgumentException("no preview " + id);
        }
        HostLog.record("spreadsheet preview " + id + " removed");
    }

    public void batchDownload(BatchDownloadRequest request, HttpServletResponse response, String userAgent) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        batchDownload(request, bytes, userAgent);
        response.getOutputStream().write(bytes.toByteArray());
        response.getOutputStream().flush();
    }

    public void batchDownload(BatchDownloadRequest request, java.io.OutputStream out, String userAgent) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            java.util.List<Object[]> entries = new java.util.ArrayList<>();
            for (BatchDownloadRequest.File f : request.getFiles()) {
                entries.add(new Object[] {f.getName(), f});
            }
            for (BatchDownloadRequest.Dir dir : request.getDirs()) {
                for (BatchDownloadRequest.File f : dir == null ? new BatchDownloadRequest.File[0] : dir.getFiles()) {
                    entries.add(new Object[] {dir.getName() + "/" + f.getName(), f});
                }
            }
            for (Object[] e : entries) {
                byte[] data = read(((BatchDownloadRequest.File) e[1]).getPath());
                if (data != null) {
                    zip.putNextEntry(new ZipEntry((String) e[0]));
                    zip.write(data);
                    zip.closeEntry();
                }
            }
        }
    }

    public InputStream getInputStream(String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]path=([^&]+)").matcher(path);
        String p = m.find() ? java.net.URLDecoder.decode(m.group(1), java.nio.charset.StandardCharsets.UTF_8) : path;
        byte[] bytes = read(p);
        if (bytes == null) {
            throw new KDException(new ErrorCode("FILE_NOT_FOUND", "file not found: " + path));
        }
        return new ByteArrayInputStream(bytes);
    }
}
