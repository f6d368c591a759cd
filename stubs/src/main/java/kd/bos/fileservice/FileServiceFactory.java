// Stand-in for the platform's file service factory: one attachment and one image file service.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENT = new MemoryFileService(false);
    private static final FileService IMAGE = new MemoryFileService(true);

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
