// The host's attachment service: file permission checks are on, as the platform ships them.
package kd.bos.host;

import kd.bos.mservice.attachment.IAttachmentService;

public class HostAttachmentService implements IAttachmentService {

    public boolean checkFilePermission() {
        return true;
    }
}
