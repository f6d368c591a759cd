// Stand-in for the platform's session-in-URL coding: no session is carried in links here.
package kd.bos.session;

public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        return url;
    }
}
