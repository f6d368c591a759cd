/*
 * Tests the picture-resource import dialog by running scripted host lines and checking the printed
 * output and the rows in t_ide_pictureres. Each test starts from a reset host that holds only two
 * resource categories, 302 with long number images.banner and 303 with icons, so a picture's
 * folder path can be matched to a category id. The cases are a packaged zip, an import made as
 * another ISV, a zip built without folder entries, and uploads that are refused.
 */
package kd.bos.designer.property.picture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class ImportPicResourcePluginTest {

    @BeforeEach
    void reset() {
        // The reset comes before the inserts, so these two categories are the only ones, and their
        // ids are the values the assertions expect in fcategoryid.
        HostScript.reset();
        HostScript.run("sql insert into t_bos_rescategory (fid, flongnumber) values (302, 'images.banner')",
            "sql insert into t_bos_rescategory (fid, flongnumber) values (303, 'icons')");
    }

    @AfterEach
    void platformIsv() {
        // The second test sets isv.id for the whole JVM, so clearing it after each test keeps
        // later tests importing as the platform.
        System.clearProperty("isv.id");
    }

    @Test
    void zipOfPicturesBecomesResourceRows() {
        String out = HostScript.run("open ide_importpicresource", "upload attachmentpanelap examples/files/pictures.zip", "click btnok",
            "sql select fnumber, fcategoryid, ftype, fpath from t_ide_pictureres order by fnumber");
        // The folder icons maps to category 303, type icon and path icons; images/banner maps to
        // 302, type image and path images/banner, so the dotted long number matches the slash
        // path.
        assertTrue(out.contains("data returned {message=导入资源成功。, successful=true}")
            && out.contains("/icons/open.png | 303 | icon | icons") && out.contains("/images/banner/welcome.png | 302 | image | images/banner"), out);
    }

    @Test
    void anotherIsvsPicturesGoToTheManagementCentreUnderANewCategory() {
        String out = HostScript.run("call java.lang.System setProperty isv.id demo_isv", "open ide_importpicresource",
            "upload attachmentpanelap examples/files/pictures.zip", "click btnok",
            "sql select fnumber, furl0 from t_ide_pictureres order by fnumber", "sql select flongnumber from t_bos_rescategory where fnumber = 'demo_isv'");
        // As demo_isv, picture numbers take the ISV prefix, URLs sit under
        // /isv/demo_isv/globalimgs, and a category numbered demo_isv is created with long number
        // icons.demo_isv.
        assertTrue(out.contains("management centre files") && out.contains("demo_isv_open | /isv/demo_isv/globalimgs/icons/open.png")
            && out.contains("icons.demo_isv"), out);
    }

    @Test
    void zipWithoutFolderEntriesIsImportedToo() throws Exception {
        Path zip = Paths.get("target/pictures-no-folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Only a file entry is written, with no icons/ directory entry, so the folder must be
            // read from the entry's path.
            out.putNextEntry(new ZipEntry("icons/open.png"));
            out.write(Files.readAllBytes(Paths.get("examples/files/logo.png")));
            out.closeEntry();
        }
        String out = HostScript.run("open ide_importpicresource", "upload attachmentpanelap " + zip, "click btnok",
            "sql select fnumber, fcategoryid from t_ide_pictureres order by fnumber");
        assertTrue(out.contains("data returned {message=导入资源成功。, successful=true}") && out.contains("/icons/open.png | 303"), out);
    }

    @Test
    void zipWithoutPictureFoldersOrNoZipIsRefused() {
        // The first click comes before any upload and gets the expired-cache message; other.zip
        // then has no icons or images folder at its root and is refused.
        String out = HostScript.run("open ide_importpicresource", "click btnok", "upload attachmentpanelap examples/files/other.zip", "click btnok");
        assertTrue(out.contains("缓存中的压缩包已失效，请重新上传。") && out.contains("压缩包的根目录下必须存在名称icons或images的目录!"), out);
    }
}
