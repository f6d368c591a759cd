/*
 * Drives the early-warning object designer through HostScript over the seeded tree, in which W100
 * (EW_EXPORT) is the root and W101 (EW_EXPORT_extend) its extension. OPEN reaches the designer
 * from the main page by the W101 link. The tests cover node switching, the modify permission,
 * extending, deleting and saving nodes, number checks, XML editing and the unsaved-changes prompt,
 * each read back from the transcript and t_meta_earlywarn.
 */
package kd.bos.designer.earlywarn.warn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class EarlyWarnDesignerEditPluginTest {
    private static final String[] OPEN = {"open host_mainpage", "show warn_earlywarn", "link W101"};

    @BeforeEach
    void seed() {
        HostScript.reset();
        Seed.load("earlywarn");
    }

    @Test
    void opensOnTheNumberInItsTreeAndSwitchingNodesKeepsTheEdits() {
        String out = HostScript.run(OPEN);
        assertTrue(out.contains("tree tree_view nodes added under W100(引出未完成预警): 2\n  tree tree_view focused W101(引出未完成预警_扩展)"), out);
        assertTrue(out.contains("value number = EW_EXPORT_extend") && out.contains("value data_source = bos_entityobject{number=bos_exportlog"), out);
        // The name typed on W100 survives moving to W101 and back, so edits stay with their node
        // until saved.
        out = HostScript.run("node W100", "set name 总预警", "node W101", "node W100");
        assertTrue(out.endsWith("value number = EW_EXPORT\n  value name = 总预警\n"), out);
    }

    @Test
    void withoutTheModifyPermissionTheFieldsAreLockedAndNothingIsSaved() {
        // Deleting the permission rows for that item leaves the fields disabled and has both save
        // and extend refused with an error.
        String out = HostScript.run("sql delete from t_host_userperm where fpermitem = '4715a0df000000ac'",
            "open warn_earlywarn_designer number=EW_EXPORT", "item btn_save", "item btn_extend");
        assertTrue(out.contains("disabled number,name,data_source,condition_form,plugin_get_data,plugin_write_out,"
            + "plugin_message_compiler,plugin_message_handler,plugin_custom_receiver"), out);
        assertTrue(out.contains("notification[error] 您没有“业务预警对象设计器”的“保存”操作的功能权限。"), out);
        assertTrue(out.contains("notification[error] 您没有“业务预警对象设计器”的“拓展”操作的功能权限。"), out);
    }

    @Test
    void extendTakesOnlyLeavesTenNodesAndNumbersUpTo36Bytes() {
        // Extending W100, whose child makes it no leaf, gets the once-only tip. The 33-byte number
        // on W101 is refused because the extension appends _extend and passes 36 bytes.
        List<String> lines = new ArrayList<>(List.of(OPEN));
        lines.add("node W100");
        lines.add("item btn_extend");
        lines.add("node W101");
        lines.add("set number EW_EXPORT_extend_and_more_than_36");
        lines.add("item btn_extend");
        lines.add("set number E0");
        // Each new node gets a short number before the next extend, so the derived number stays
        // short. The two seeded nodes plus these eight extends make the ten counted at steps[10].
        for (int i = 1; i <= 8; i++) {
            lines.add("item btn_extend");
            lines.add("set number E" + i);
        }
        lines.add("item btn_del");
        lines.add("item btn_extend");
        String[] steps = HostScript.run(lines.toArray(new String[0])).split("> item btn_extend");
        assertTrue(steps[1].startsWith("\n  notification[tip] 业务预警对象只能扩展一次。"), steps[1]);
        assertTrue(steps[2].startsWith("\n  notification[tip] 新扩展的预警对象编码过长"), steps[2]);
        assertTrue(steps[10].contains("nodes added under W100(引出未完成预警): 10"), steps[10]);
        // a node marked deleted still counts until the tree is saved
        assertTrue(steps[11].startsWith("\n  notification[tip] 业务预警对象最多允许扩展10次。"), steps[11]);
    }

    @Test
    void deleteRefusesTheRootAndSaveStoresNewChangedAndDeletedNodes() {
        // The new node's fid is read from the SQL output so the second script can focus it by id.
        String out = HostScript.run(OPEN[0], OPEN[1], OPEN[2], "item btn_extend", "item btn_save",
            "sql select fid from t_meta_earlywarn where fnumber = 'EW_EXPORT_extend_extend'");
        Matcher m = Pattern.compile("fid\n  (\\d+)").matcher(out);
        assertTrue(m.find() && out.contains("notification[success] 保存成功。\n  list billlistap 1 rows"), out);
        // The first delete meets the root tip. The new node is then deleted, the name set
        // afterwards lands on W101, and the save leaves W101 as the only leaf under W100.
        out = HostScript.run("item btn_del", "node " + m.group(1), "item btn_del", "set name 子预警", "node W100", "item btn_save",
            "sql select fid, fname, fleaf from t_meta_earlywarn order by finheritpath");
        assertTrue(out.contains("notification[tip] 业务预警对象根节点不允许删除。"), out);
        assertTrue(out.contains("tree tree_view nodes added under W100(引出未完成预警): 2\n  tree tree_view focused W101"), out);
        assertTrue(out.contains("list billlistap 1 rows\n    row #1 W101 | number=EW_EXPORT_extend | name=子预警"), out);
        assertTrue(out.endsWith("W100 | 引出未完成预警 | 0\n  W101 | 子预警 | 1\n"), out);
    }

    @Test
    void numbersTakenInTheTreeOrByAnotherObjectOrLongerThan36BytesAreRefused() {
        // EW_EXPORT is refused because W100 in the same tree holds it, EW_OTHER because the
        // inserted W300 holds it, and the last number because it passes 36 bytes.
        String out = HostScript.run(OPEN[0], OPEN[1], OPEN[2], "set number EW_EXPORT", "item btn_save",
            "sql insert into t_meta_earlywarn (fid, fnumber, fname, fmasterid, finheritpath, fparentid, fleaf, fdata) values "
                + "('W300', 'EW_OTHER', '其他', 'W300', 'W300', '', '1', '<EarlyWarn><Number>EW_OTHER</Number></EarlyWarn>')",
            "set number EW_OTHER", "item btn_save", "set number EW_EXPORT_extend_now_longer_than_36_bytes", "item btn_save");
        String[] saves = out.split("> item btn_save");
        assertTrue(saves[1].contains("notification[tip] 该编码已经被其他业务预警对象使用。"), saves[1]);
        assertTrue(saves[2].contains("notification[tip] 该编码已经被其他业务预警对象使用。"), saves[2]);
        assertTrue(saves[3].contains("notification[tip] 编码不能超过36字节(UTF-8)，请修改后再保存。"), saves[3]);
    }

    @Test
    void aNodeChangedAsXmlChangesTheNodeAndAnotherDevelopersNodeIsReadOnly() {
        // Giving W100 another fisv makes it read-only in the XML dialog. On W101, the XML dialog
        // refuses unclosed XML, while a valid document changes the name and data source and is
        // stored as typed in fdata on save.
        String out = HostScript.run("sql update t_meta_earlywarn set fisv = 'other' where fid = 'W100'", OPEN[0], OPEN[1], OPEN[2],
            "item btn_xml", "set xml <EarlyWarn><Name>坏", "click btnok",
            "set xml <EarlyWarn><Number>EW_EXPORT_extend</Number><Name>新名</Name><DataSource>EO_CODERULE</DataSource></EarlyWarn>",
            "click btnok", "item btn_save", "sql select fdata from t_meta_earlywarn where fid = 'W101'", "node W100", "item btn_xml");
        assertTrue(out.contains("form shown warn_earlywarn_xml {xml=<EarlyWarn><Number>EW_EXPORT_extend</Number><Name>引出未完成预警_扩展</Name></EarlyWarn>, readOnly=false}"), out);
        assertTrue(out.contains("notification[tip] XML格式不正确："), out);
        assertTrue(out.contains("value name = 新名\n  value data_source = bos_entityobject{number=bos_coderule"), out);
        assertTrue(out.contains("<EarlyWarn><Number>EW_EXPORT_extend</Number><Name>新名</Name><DataSource>EO_CODERULE</DataSource></EarlyWarn>\n"), out);
        assertTrue(out.contains("readOnly=true}") && out.endsWith("disabled xml\n  hidden btnok\n"), out);
    }

    @Test
    void closingWithUnsavedChangesAsksFirst() {
        // Answer no keeps the designer open with the change. Answer yes to the second close closes
        // it.
        String out = HostScript.run(OPEN[0], OPEN[1], OPEN[2], "set name 未保存", "close", "answer no", "close", "answer yes");
        String[] closes = out.split("> close");
        assertTrue(closes[1].equals("\n  confirm 检测到您有更改内容，是否不保存直接退出？ [YesNo]\n> answer no\n"), closes[1]);
        assertTrue(closes[2].endsWith("form closed warn_earlywarn_designer\n"), closes[2]);
    }
}
