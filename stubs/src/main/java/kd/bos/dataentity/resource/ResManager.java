// Stand-in for the platform's resource manager: no language packs here, so the default text is the text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String defaultText, String resourceId, String systemType, Object... args) {
        return defaultText;
    }
}
