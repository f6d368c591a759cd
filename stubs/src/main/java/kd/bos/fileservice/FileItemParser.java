// Stand-in for the platform's multipart parser: the file part the web host parsed (commons-fileupload), as a
// byte stream, with appId and fId from the form fields or the query.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;

public class FileItemParser {
    public static final String FILE_NAME = "host.upload.name";
    public static final String FILE_BYTES = "host.upload.bytes";

    public static FileItem parseHttpRequest(HttpServletRequest request) {
        byte[] bytes = (byte[]) request.getAttribute(FILE_BYTES);
        if (bytes == null) {
            throw new IllegalArgumentException("the request carries no file");
        }
        FileItem item = new FileItem((String) request.getAttribute(FILE_NAME), null, new ByteArrayInputStream(bytes));
        item.setAppId(request.getParameter("appId"));
        item.setFId(request.getParameter("fId"));
        return item;
    }
}
