/*
 * Drives the code rule edit form through host scripts. A rule built from a constant, a date and a
 * serial card is saved, enabled, and issues a number. Saving without cards, or with a serial card
 * of step 0, is refused. Changing a rule that already has max-serial rows is saved only after the
 * user confirms. An enabled rule refuses edits.
 */
package kd.bos.coderule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class CodeRuleNewEditPluginTest {

    @BeforeEach
    void seed() throws Exception {
        CodeRuleSeed.load();
    }

    @Test
    void aRuleWithAConstantADateAndASerialIsSavedAndIssuesNumbersOnceEnabled() {
        // The cards are the constant IMP, attribute type 2 and attribute type 4. The rule is
        // enabled directly in the table before the number is requested.
        String out = HostScript.run("open bos_coderule_edit objId=OBJ_IMPORTLOG", "set name 按日", "click addcard",
            "set ruleentry[0].fixval IMP", "click addcard", "set ruleentry[1].attributetype 2", "click addcard",
            "set ruleentry[2].attributetype 4", "item btn_save", "close",
            "sql update t_cr_coderule set fenable = '1' where fname = '按日'",
            "call kd.bos.coderule.service.CodeRuleServiceImpl getNumber bos_importlog bos_importlog null");
        // The serial card is given length 4 when its type is set, which gives the four-digit
        // serial 0001.
        assertTrue(out.contains("value ruleentry[2].length = 4"), out);
        assertTrue(out.contains("notification[success] 保存成功。"), out);
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // The expected number is the constant, then today's date as yyyyMMdd, then the first
        // serial at length 4.
        assertTrue(out.contains("returned IMP" + today + "0001"), out);
    }

    @Test
    void aRuleWithoutCardsOrWithABadSerialIsRefused() {
        // Three saves in a row: with no cards, with one serial card whose step is 0, and again
        // after that card is deleted.
        String out = HostScript.run("open bos_coderule_edit objId=OBJ_IMPORTLOG", "set name 空", "item btn_save",
            "click addcard", "set ruleentry[0].attributetype 4", "set ruleentry[0].step 0", "item btn_save",
            "click delcard", "item btn_save");
        assertTrue(out.contains("item btn_save\n  notification[error] 编码规则至少需要一张卡片。"), out);
        assertTrue(out.contains("notification[error] 第1张卡片是流水号，长度和步长必须大于0。"), out);
        // After the only card is deleted, the no-card error comes back, so the check counts the
        // current rows.
        assertTrue(out.contains("row ruleentry[0] deleted\n> item btn_save\n  notification[error] 编码规则至少需要一张卡片。"), out);
    }

    @Test
    void aRuleWithMaxSerialRowsIsSavedOnlyAfterTheUserConfirms() {
        // createUnique gives CR_EXPORT2 a max-serial row with an empty sort item, which makes
        // saving the changed format ask for confirmation.
        String out = HostScript.run("call kd.bos.coderule.domain.MaxserialApi createUnique CR_EXPORT2 \"\"",
            "open bos_coderule_edit id=CR_EXPORT2", "click format", "return format=yyMM", "item btn_save", "answer no",
            "sql select fformat from t_cr_coderuleentry where fid = 'CR_EXPORT2'", "item btn_save", "answer yes",
            "sql select fformat as saved from t_cr_coderuleentry where fid = 'CR_EXPORT2'");
        assertTrue(out.contains("confirm 该规则下已有“最大号”数据， 是否确认修改规则？ [YesNo]"), out);
        // After answering no, nothing is written, and the stored format is still null.
        assertTrue(out.contains("fformat\n  null\n"), out);
        assertTrue(out.contains("notification[success] 保存成功。\n> sql select fformat as saved from t_cr_coderuleentry where fid = 'CR_EXPORT2'\n  saved\n  yyMM"), out);
    }

    @Test
    void anEnabledRuleCannotBeEdited() {
        // CR_EXPORT is enabled in the seed, so both adding a card and saving give the same tip,
        // and neither takes effect.
        String out = HostScript.run("open bos_coderule_edit id=CR_EXPORT", "click addcard", "item btn_save");
        assertTrue(out.contains("click addcard\n  notification[tip] 启用中的编码规则, 不能进行编辑相关操作, 请禁用后再操作。"), out);
        assertTrue(out.contains("item btn_save\n  notification[tip] 启用中的编码规则, 不能进行编辑相关操作, 请禁用后再操作。"), out);
    }
}
