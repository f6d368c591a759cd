// Stand-in for the platform's attachment service interface (served by kd.bos.host.HostAttachmentService).
package kd.bos.mservice.attachment;

public interface IAttachmentService {

    boolean checkFilePermission();
}
