/*
 * Tests PrintFileUtil.byteToTempUrl. A PDF becomes a print.do link that serves the bytes only to
 * the user who created it, for at most five minutes. Other files get a download.do link, and empty
 * bytes give null. With tempfile.checkPermission switched on, the print right on the bill is also
 * required. The property is a JVM-wide setting, so it is cleared after every test.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.MemoryTempFileCache;
import kd.bos.host.HostScript;

class PrintFileUtilTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @AfterEach
    void switchesOff() {
        // This clears the property so that the check does not stay on for later tests in the same
        // JVM.
        System.clearProperty("tempfile.checkPermission");
    }

    @Test
    void printLinkServesTheBytesToItsUserForFiveMinutes() {
        // The PDF link is fetched once by its creator and once as user 200002, and then the
        // creator makes a text file's link.
        String out = HostScript.run("call kd.bos.svc.util.print.PrintFileUtil byteToTempUrl report.pdf demo demo_bill @examples/files/report.pdf",
            "get ${returned}", "user 200002", "get ${returned}", "user 100001",
            "call kd.bos.svc.util.print.PrintFileUtil byteToTempUrl notes.txt demo demo_bill @examples/files/notes.txt");
        assertTrue(out.matches("(?s).*/tempfile/print.do\\?configKey=.*status 200 application/pdf.*downloaded 69 bytes"
            + ".*status 403.*无访问权限!.*/tempfile/download.do\\?configKey=.*"), out);
        // The cache id is taken from the last output. Slot 2 of the cache entry is compared with
        // the current time to bound the expiry.
        Object[] file = MemoryTempFileCache.find(out.replaceFirst("(?s).*id=(\\w+)\\s*$", "$1"));
        assertTrue((Long) file[2] - System.currentTimeMillis() <= 5 * 60 * 1000L, "kept longer than 5 minutes");
        // An empty byte array gives no link.
        assertNull(PrintFileUtil.byteToTempUrl("x.pdf", "demo", "demo_bill", new byte[0]));
    }

    @Test
    void printRightOnTheBillIsCheckedWhenSwitchedOn() {
        // The link is remembered so that it can be fetched twice: first with no print right (403),
        // then again after the permission row for user 100001 is inserted (200).
        String out = HostScript.run("call java.lang.System setProperty tempfile.checkPermission true",
            "call kd.bos.svc.util.print.PrintFileUtil byteToTempUrl report.pdf demo demo_bill @examples/files/report.pdf",
            "call kd.bos.host.WebHost remember link ${returned}", "get ${link}",
            "sql insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '4730fc9e000000ac')", "get ${link}");
        assertTrue(out.matches("(?s).*status 403.*status 200 application/pdf.*"), out);
    }
}
