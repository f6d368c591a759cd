/*
 * Checks the early-warning object list: tree filtering, opening the designer, lookup, copy,
 * delete, and export with import, reading the transcript and t_meta_earlywarn after seeding
 * earlywarn. Only leaf objects are listed, so W101 appears while its root W100 does not until W101
 * is deleted.
 */
package kd.bos.designer.earlywarn.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class EarlyWarnTreeListPluginTest {

    @BeforeEach
    void seed() {
        HostScript.reset();
        Seed.load("earlywarn");
    }

    @Test
    void cloudAndAppNodesFilterTheLeavesListed() {
        // Cloud c1 lists its app a1 and the W101 row, app a2 lists nothing, and the root lists
        // W101 again.
        String[] steps = HostScript.run("open warn_earlywarn", "node c1", "node a2", "node rootNode").split("> node");
        assertTrue(steps[0].contains("list billlistap 1 rows\n    row #1 W101 | number=EW_EXPORT_extend"), steps[0]);
        assertTrue(steps[1].contains("children of c1(基础服务云): [a1(基础资料)]") && steps[1].contains("row #1 W101"), steps[1]);
        assertTrue(steps[2].contains("list billlistap 0 rows"), steps[2]);
        assertTrue(steps[3].contains("row #1 W101"), steps[3]);
    }

    @Test
    void theDesignerOpensOncePerNumberAndALookupListReturnsTheRow() {
        // The number of split pieces minus one is how many times the designer was shown; the
        // second link activates its tab instead. In lookup mode, the link returns the row and
        // closes the list without opening any designer.
        String out = HostScript.run("open host_mainpage", "show warn_earlywarn", "link W101", "within warn_earlywarn link W101");
        assertEquals(1, out.split("form shown warn_earlywarn_designer \\{number=EW_EXPORT_extend}", -1).length - 1, out);
        assertTrue(out.contains("tab _submaintab_ activated "), out);
        out = HostScript.run("open warn_earlywarn isLookUp=true", "link W101");
        assertTrue(out.contains("data returned [W101:null]\n  form closed warn_earlywarn") && !out.contains("designer"), out);
    }

    @Test
    void aCopyChainsNewIdsAndExtendsTheNumberPerLevel() {
        // a third level first, so that the copy's numbers below the top differ from each other
        HostScript.run("open host_mainpage", "show warn_earlywarn", "link W101", "item btn_extend", "item btn_save", "close");
        // The copy's rows come back ordered by inheritance path. The regex captures fid, parent,
        // master and path for each level, and requires the names to carry the copy and extension
        // suffixes on a shared base name.
        String out = HostScript.run("select #1", "item btn_copy", "set number EW_COPY", "click btnok",
            "sql select fid, fnumber, fname, fparentid, fmasterid, finheritpath from t_meta_earlywarn where fnumber like 'EW_COPY%' order by finheritpath");
        Matcher m = Pattern.compile("\n  (\\d+) \\| EW_COPY \\| (.+)_复制 \\|  \\| (\\d+) \\| (\\d+)\n  (\\d+) \\| EW_COPY_extend \\| \\2_复制_扩展 \\| (\\d+) \\| (\\d+) \\| ([\\d,]+)"
            + "\n  (\\d+) \\| EW_COPY_extend_extend \\| \\2_复制_扩展_扩展 \\| (\\d+) \\| (\\d+) \\| ([\\d,]+)").matcher(out);
        assertTrue(m.find(), out);
        // Every level must have the top as master, and the top has no parent and its own id as
        // path. Each lower path is its parent's path plus its own fid, e.g. top,second and then
        // top,second,third.
        String top = m.group(1);
        assertEquals(top, m.group(3));
        assertEquals(top, m.group(4));
        assertEquals(top, m.group(6));
        assertEquals(top, m.group(7));
        assertEquals(top + "," + m.group(5), m.group(8));
        assertEquals(m.group(5), m.group(10));
        assertEquals(top, m.group(11));
        assertEquals(m.group(8) + "," + m.group(9), m.group(12));
        assertTrue(out.contains("form shown warn_earlywarn_designer {number=EW_COPY}"), out);
        // the designer stores the copied tree as it is
        out = HostScript.run("item btn_save");
        assertTrue(out.contains("notification[success] 保存成功。"), out);
    }

    @Test
    void deleteIsRefusedWhileAScheduleUsesTheObjectAndMakesTheParentALeaf() {
        String out = HostScript.run("open warn_earlywarn", "select W101", "item btn_del");
        assertTrue(out.contains("notification[tip] 该业务预警对象已经被预警方案使用，不能删除。"), out);
        // With the schedules gone, the delete goes ahead after a confirm. W100 becomes a leaf with
        // fleaf 1 and takes W101's place in the list.
        out = HostScript.run("sql delete from t_meta_warnschedule", "select W101", "item btn_del", "answer yes",
            "sql select fid, fleaf from t_meta_earlywarn");
        assertTrue(out.contains("confirm 删除选中记录后将无法恢复") && out.contains("notification[success] 已删除1个业务预警对象。"), out);
        assertTrue(out.contains("row #1 W100 | number=EW_EXPORT") && out.endsWith("fid | fleaf\n  W100 | 1\n"), out);
    }

    @Test
    void anExportedObjectImportsIntoAnEmptyStoreWithItsLevels() {
        // The export dialog is keyed by the master id W100 and writes the tree to
        // target/out/EW_EXPORT.json.
        String out = HostScript.run("open warn_earlywarn", "select W101", "item btn_export", "click btnok", "get ${url}");
        assertTrue(out.contains("form shown warn_earlywarn_export {masterId=W100}") && out.contains("to target/out/EW_EXPORT.json"), out);
        HostScript.reset();
        Seed.load("earlywarn");
        // After a fresh seed and an emptied table, the import restores both levels with their
        // parent, path and leaf flags. A second import of the same file is refused because
        // EW_EXPORT exists.
        out = HostScript.run("sql delete from t_meta_earlywarn", "open warn_earlywarn", "item btn_import",
            "upload attachmentpanel target/out/EW_EXPORT.json", "click btnok",
            "sql select fid, fnumber, fparentid, finheritpath, fleaf from t_meta_earlywarn order by finheritpath",
            "item btn_import", "upload attachmentpanel target/out/EW_EXPORT.json", "click btnok");
        assertTrue(out.contains("data returned [EW_EXPORT, EW_EXPORT_extend]"), out);
        assertTrue(out.contains("W100 | EW_EXPORT |  | W100 | 0\n  W101 | EW_EXPORT_extend | W100 | W100,W101 | 1"), out);
        assertTrue(out.contains("notification[tip] 业务预警对象已存在：EW_EXPORT"), out);
        // the child's data source comes from its parent level
        out = HostScript.run("open warn_earlywarn_designer number=EW_EXPORT_extend");
        assertTrue(out.contains("value data_source = bos_entityobject{number=bos_exportlog"), out);
        assertFalse(out.contains("exception"), out);
    }
}
