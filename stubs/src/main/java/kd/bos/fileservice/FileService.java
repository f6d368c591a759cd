// Stand-in for the platform's file service interface.
package kd.bos.fileservice;

public interface FileService {

    /** The largest upload in bytes. */
    int getMaxUploadSize();

    long maxUploadSize();
}
