/*
 * Drives the image web actions through HostScript: upload with thumbnails, download, removal,
 * compression above a size, encrypted paths and encoded storage, and refused requests.
 * ImageFilePathService's encode and decode are also called directly. Host state is reset before
 * each test, and the two properties a test may set are cleared after it.
 */
package kd.bos.web.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.service.image.ImageFilePathService;

class ImageActionTest {
    /**
     * Asks for one thumbnail tagged s at half scale. Its file name gets _thumbnails_s before the
     * extension, as the first test checks.
     */
    private static final String THUMB = "thumbparam=[{\"thumbnailsTag\":\"s\",\"scale\":\"0.5\"}]";

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @AfterEach
    void switchesOff() {
        System.clearProperty("image.encryptPath");
        System.clearProperty("compresspic.size");
    }

    @Test
    void uploadedImageAndThumbnailComeBackAndGoTogether() throws Exception {
        String out = HostScript.run("post /image/uploadImage.do " + THUMB + " file=@examples/files/logo.png",
            "get /image/downloadImage.do?path=${url|url}");
        assertTrue(out.contains("_thumbnails_s.png") && out.contains("Expires: "), out);
        // Takes the saved file from the 1351-byte download line and compares it byte for byte with
        // logo.png. This shows the download returns the original image, not the thumbnail.
        String name = out.replaceFirst("(?s).*downloaded 1351 bytes to (\\S+).*", "$1");
        assertArrayEquals(Files.readAllBytes(Paths.get("examples/files/logo.png")), Files.readAllBytes(Paths.get(name)));
        // No reset runs between the two runs, so this one still sees ${url} from the first.
        // Removing with tag s deletes two files, so splitting on "file deleted" gives three
        // pieces, and a later download of the path gets status 500.
        out = HostScript.run("post /image/removeImage.do path=${url} thumbparam=[{\"thumbnailsTag\":\"s\"}]",
            "get /image/downloadImage.do?path=${url|url}");
        assertTrue(out.contains("{\"status\":\"success\"}") && out.split("file deleted").length == 3
            && out.contains("status 500"), out);
    }

    @Test
    void picturesAboveTheCompressionSizeAreCompressedUnlessAskedNotTo() {
        // compresspic.size 10 puts photo.png's 30173 bytes above the limit. The first upload is
        // compressed and downloads at a four-digit size. The upload with uncompresspic=true comes
        // back at the full 30173.
        String out = HostScript.run("call java.lang.System setProperty compresspic.size 10",
            "post /image/uploadImage.do file=@examples/files/photo.png", "get /image/downloadImage.do?path=${url|url}",
            "post /image/uploadImage.do uncompresspic=true file=@examples/files/photo.png", "get /image/downloadImage.do?path=${url|url}");
        assertTrue(out.matches("(?s).*picture compressed from 30173 to \\d+ bytes.*downloaded \\d{4} bytes.*downloaded 30173 bytes.*"), out);
    }

    @Test
    void encryptedPathIsAMappedIdAndStoredBytesAreCoded() throws Exception {
        String out = HostScript.run("call java.lang.System setProperty image.encryptPath true",
            "post /image/uploadImage.do encryptStorage=true file=@examples/files/logo.png",
            "sql @sys select fpath from t_bas_imagefilepathmapping", "get /image/downloadImage.do?path=${url}");
        // The answer's url is 32 hex digits plus .png. The mapping table holds a path whose file
        // name starts with kdimg, and the id still downloads the original 1351 bytes.
        assertTrue(out.matches("(?s).*\"url\":\"[0-9a-f]{32}\\.png\".*/kdimg\\w+\\.png.*downloaded 1351 bytes.*"), out);
        ImageFilePathService service = new ImageFilePathService();
        byte[] plain = {1, 2, 3};
        // encode changes the bytes when the file name starts with kdimg, and decode restores them.
        // A name without that start, such as /a/x.png, passes through unchanged.
        byte[] coded = service.encode("/a/kdimgx.png", new ByteArrayInputStream(plain)).readAllBytes();
        assertFalse(java.util.Arrays.equals(plain, coded));
        assertArrayEquals(plain, service.decode("/a/kdimgx.png", new ByteArrayInputStream(coded)).readAllBytes());
        assertArrayEquals(plain, service.encode("/a/x.png", new ByteArrayInputStream(plain)).readAllBytes());
    }

    @Test
    void notAPictureParentPathAndMissingPathAreRefused() {
        // fake.png is refused against the suffix list .png,.gif. A path climbing out with .. gets
        // status 400 and ILLEGAL_PATH. removeImage without a path gets the missing-path message,
        // and README is refused for having no extension.
        String out = HostScript.run("post /image/uploadImage.do suffix=.png,.gif file=@examples/files/fake.png",
            "get /image/downloadImage.do?path=/tenant/acct/../x.png", "post /image/removeImage.do",
            "post /image/uploadImage.do file=@examples/files/README");
        assertTrue(out.contains("仅支持上传图片文件类型：.png,.gif") && out.contains("status 400") && out.contains("error ILLEGAL_PATH")
            && out.contains("参数错误：缺少path参数。"), out);
        assertTrue(out.contains("body {\"description\":\"README文件无后缀名，不支持上传。\",\"status\":\"error\"}\n"), out);
    }
}
