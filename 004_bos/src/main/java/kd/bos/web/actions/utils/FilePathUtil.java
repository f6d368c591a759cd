/*
 * Cleans a requested file path before it is served. It strips a trailing "&kdedcba=" part and
 * "?v=" suffixes, then maps the path to a real path through the image or attachment file-service
 * extension, chosen by source. The result is rejected if any of its segments is a parent-directory
 * reference.
 */
package kd.bos.web.actions.utils;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;

public class FilePathUtil {
    public static String dealPath(String path, String source) {
        if (path.contains("&kdedcba=")) {
            // Cuts from the last occurrence to the end, so everything after that marker is dropped
            // too.
            path = path.substring(0, path.lastIndexOf("&kdedcba="));
        }
        if (path.contains("?v=1")) {
            // "?v=1.0" must be replaced before "?v=1", or a stray ".0" would remain in the path.
            path = path.replace("?v=1.0", "");
            path = path.replace("?v=1", "");
        }
        if (path.contains("?v=0.5")) {
            path = path.replace("?v=0.5", "");
        }
        if ("image".equals(source)) {
            path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
        } else {
            path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
        }
        // The check runs on the mapped real path, so it also covers segments the extension
        // introduces.
        if (containsParentSegment(path)) {
            throw new KDException(new ErrorCode("ILLEGAL_PATH",
                    "PATH_CONTAINS_ILLEGAL_CHAR"));
        }
        return path;
    }

    private static boolean containsParentSegment(String path) {
        // Splits on both slash kinds and trims each segment, so "a/ .. /b" and "a\..\b" are
        // rejected while a name like "..x" is not.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }
}
