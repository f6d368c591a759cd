// Stand-in for the platform's attachment service interface (the project's AttachmentServiceImpl implements it).
package kd.bos.mservice.attachment;

import java.util.Map;

public interface IAttachmentService {

    Map<String, Object> getAttSetting();

    boolean checkFilePermission();

    boolean isEncrptyPath();

    boolean isImageEncrptyPath();

    boolean checkTempFilePermission();

    Map<String, Object> getAttachmentInfoById(AttachmentType type, String id);

    Map<String, Object> getAttachmentWaterMark(String formNumber);
}
