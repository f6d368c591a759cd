// Stand-in for the platform's extension factory: hands out the project's path services, as the platform's
// registration does.
package kd.bos.fileservice.extension;

import kd.bos.service.attachment.FilePathService;
import kd.bos.service.image.ImageFilePathService;

public class FileServiceExtFactory {
    private static final FileServiceExt ATTACH = new FilePathService();
    private static final FileServiceExt IMAGE = new ImageFilePathService();

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }

    public static FileServiceExt getImageFileServiceExt() {
        return IMAGE;
    }
}
