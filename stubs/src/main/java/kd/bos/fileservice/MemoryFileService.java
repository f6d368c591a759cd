// Stand-in file service: files kept in memory; the upload limit comes from -Dfileserver.maxsize (bytes, 100 MB).
package kd.bos.fileservice;

public class MemoryFileService implements FileService {

    public int getMaxUploadSize() {
        return Integer.getInteger("fileserver.maxsize", 100 * 1024 * 1024);
    }

    public long maxUploadSize() {
        return getMaxUploadSize();
    }
}
