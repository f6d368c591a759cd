/*
 * Drives the code rule list form. A business object node lists its rules and opens each for edit
 * or view by its status. Only one rule per business object can be enabled, and a disabled rule
 * issues no number. Delete also removes the rule's related rows. Growup switches a rule to
 * high-reliability mode and enables the related forms that take the rule as a parameter.
 */
package kd.bos.coderule;

import static kd.bos.coderule.CodeRuleSeed.NUMBER;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class CodeRuleTreeListPluginTest {

    @BeforeEach
    void seed() throws Exception {
        CodeRuleSeed.load();
    }

    @Test
    void aBusinessObjectNodeListsItsRulesAndOpensThemByStatus() {
        // Tree nodes are addressed by the ids shown here. Opening a node lists only that business
        // object's rules, here one row.
        String out = HostScript.run("open bos_coderule_list", "node 3_split_OBJ_IMPORTLOG 2_split_bos",
            "link CR_IMPORT", "close", "node 3_split_OBJ_EXPORTLOG 2_split_bos", "link CR_EXPORT", "close",
            "item btn_copy", "close", "item btn_add");
        assertTrue(out.contains("node 3_split_OBJ_IMPORTLOG 2_split_bos\n  list billlistap 1 rows\n    row #1 CR_IMPORT"), out);
        // CR_IMPORT opens for editing and CR_EXPORT opens for viewing, which follows their enabled
        // status in the seed.
        assertTrue(out.contains("form shown bos_coderule_edit {id=CR_IMPORT} [EDIT]"), out);
        assertTrue(out.contains("form shown bos_coderule_edit {id=CR_EXPORT} [VIEW]"), out);
        // Copy passes iscopy with the selected rule's id, while add passes only the business
        // object of the current node.
        assertTrue(out.contains("form shown bos_coderule_edit {id=CR_EXPORT, iscopy=true}"), out);
        assertTrue(out.contains("form shown bos_coderule_edit {objId=OBJ_EXPORTLOG}"), out);
    }

    @Test
    void oneEnabledRulePerBusinessObjectAndADisabledRuleIssuesNoNumber() {
        // Enabling CR_EXPORT2 fails while CR_EXPORT is enabled for the same object. Disabling
        // CR_EXPORT succeeds, so the next number is null, and disabling it again errors. Enabling
        // CR_EXPORT2 then succeeds, and enabling with two rules selected gives the tip.
        String out = HostScript.run(NUMBER, "open bos_coderule_list", "select CR_EXPORT2", "item btn_enable",
            "select CR_EXPORT", "item btn_disable", NUMBER, "item btn_disable", "select CR_EXPORT2", "item btn_enable",
            "select CR_EXPORT CR_IMPORT", "item btn_enable");
        assertTrue(out.contains("notification[error] 该业务对象已有启用的编码规则“引出日志编码”，请禁用后再启用。"), out);
        assertTrue(out.contains("notification[success] 禁用成功。"), out);
        // The number request right after the disable returns null, not a number from the disabled
        // rule.
        assertTrue(out.contains(NUMBER + "\n  returned null"), out);
        assertTrue(out.contains("notification[error] 数据已经禁用，不能禁用。"), out);
        assertTrue(out.contains("notification[success] 启用成功。"), out);
        assertTrue(out.contains("notification[tip] 只能选择一条编码规则。"), out);
    }

    @Test
    void deleteTakesTheRuleWithItsMaxSerialBreakAndGeneratorRows() {
        // A number is issued first so the rule has max-serial and generator rows, and a
        // T_CR_IntermitNO row is added by hand. The first delete has nothing selected and only
        // gives a tip.
        String out = HostScript.run(NUMBER,
            "sql insert into T_CR_IntermitNO (fid, FCodeRuleID, FSortItemValue, FSerial) values (1, 'CR_EXPORT', '_split_', 7)",
            "open bos_coderule_list", "item btn_delete", "select CR_EXPORT", "item btn_delete", "answer yes",
            "sql select (select count(*) from t_cr_coderule where fid = 'CR_EXPORT') + (select count(*) from t_cr_maxserial)"
                + " + (select count(*) from T_CR_IntermitNO) + (select count(*) from t_signer_config) as left_rows",
            "sql select fopname from t_log_operation");
        assertTrue(out.contains("item btn_delete\n  notification[tip] 请选择要执行的数据。"), out);
        assertTrue(out.contains("notification[success] 删除成功。"), out);
        // The summed count is zero only if the rule, its max-serial rows, its T_CR_IntermitNO row
        // and the signer config rows are all gone.
        assertTrue(out.contains("left_rows\n  0"), out);
        assertTrue(out.contains("fopname\n  删除"), out);
    }

    @Test
    void growupSwitchesToHighReliabilityAndRelatedFormsOpenWithTheRule() {
        // Growup is confirmed, and a number is then issued in the new mode. The intermitno,
        // sequence-segment and clear-cache items are each checked to open with, or act on, the
        // selected rule.
        String out = HostScript.run(NUMBER, "open bos_coderule_list", "select CR_EXPORT", "item growup", "answer yes", "close",
            NUMBER, "sql select count(*) as records from t_signer_record", "item btn_reflesh", "item intermitno", "close",
            "item btn_seqsegment", "close", "item baritem_clearcache", "select", "item btn_org");
        assertTrue(out.contains("form shown bos_coderule_upgrade_ok {msg_data={msg=编码规则已变更为高可靠模式，请到相应业务模块体验新的编码效果。, status=true}} [VIEW]"), out);
        // After the switch, the listed name carries a high-reliability prefix and isfast is 1.
        assertTrue(out.contains("row #1 CR_EXPORT | name=[高可靠]引出日志编码 | bizobjectid=引出日志 | enable=1 | isfast=1"), out);
        assertTrue(out.contains("form shown bos_coderule_intermitno {coderuleid=CR_EXPORT}"), out);
        assertTrue(out.contains("form shown bos_coderuleseqsegment {dynamicObjectType=bos_exportlog, coderuleId=CR_EXPORT}"), out);
        assertTrue(out.contains("notification[success] 清理编码规则缓存成功。"), out);
        // the next number after the switch is issued in high-reliability mode and recorded
        assertTrue(out.contains("returned EL-0002\n> sql select count(*) as records from t_signer_record\n  records\n  1\n"), out);
        // A select with no ids clears the selection, so btn_org then asks for data to be selected.
        assertTrue(out.endsWith("> select\n  selected []\n> item btn_org\n  notification[tip] 请选择要执行的数据。\n"), out);
    }
}
