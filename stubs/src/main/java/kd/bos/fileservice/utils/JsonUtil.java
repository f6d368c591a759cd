// Stand-in for the file service's response writer.
package kd.bos.fileservice.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;

public class JsonUtil {

    public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
        ActionUtil.writeResponseJson(response, json);
    }

    public static void writeResponseStream(HttpServletResponse response, InputStream in) throws IOException {
        in.transferTo(response.getOutputStream());
        response.getOutputStream().flush();
    }
}
