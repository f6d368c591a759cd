// Stand-in for the platform's attachment naming: /<tenant>/<account>/attachments/<yyyyMM>/<uuid>/<name>.
package kd.bos.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameUtils {

    public static String getAttachmentFileName(String tenant, String account, String uuid, String fileName) {
        return "/" + tenant + "/" + account + "/attachments/" + new SimpleDateFormat("yyyyMM").format(new Date()) + "/"
            + uuid + "/" + fileName;
    }
}
