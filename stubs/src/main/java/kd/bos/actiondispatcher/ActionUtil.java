// Stand-in for the platform's action helper: writes a JSON or text body.
package kd.bos.actiondispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil {

    public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(json);
        response.getWriter().flush();
    }

    public static void writeResponseResult(HttpServletResponse response, String text) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(text);
        response.getWriter().flush();
    }
}
