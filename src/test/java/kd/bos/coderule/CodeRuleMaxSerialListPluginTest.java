/*
 * Checks the code rule max-serial list. After numbers are issued, it shows the live maximum. A
 * reset adds a row for a new sort item at zero. Deleting a row cleans that row's number generator,
 * and a delete that finds its row already gone must not clean an earlier row's generator a second
 * time.
 */
package kd.bos.coderule;

import static kd.bos.coderule.CodeRuleSeed.NUMBER;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class CodeRuleMaxSerialListPluginTest {

    /**
     * Each test starts from a freshly seeded host, so issued numbers start again from the first
     * serial.
     */
    @BeforeEach
    void seed() throws Exception {
        CodeRuleSeed.load();
    }

    @Test
    void theListShowsTheLiveMaxNumberAndResetAndDeleteWork() {
        // Three numbers are issued before the list is opened, so the live maximum listed for the
        // empty sort item is 3.
        String out = HostScript.run(NUMBER, NUMBER, NUMBER, "open bos_coderule_list", "select CR_EXPORT", "item maxserial",
            "op reset_maxserial", "return sortitem=2026_split_", "close", "item maxserial", "select #1", "op delete",
            "close", "close", NUMBER, "sql select fopname, fopdescriptione from t_log_operation");
        assertTrue(out.contains("coderuleid=引出日志编码 | sortitemvalue= | maxserial=3"), out);
        assertTrue(out.contains("list billlistap 2 rows"), out);
        // The reset adds a second row, for the sort item returned from the dialog, with a maximum
        // of zero.
        assertTrue(out.contains("sortitemvalue=2026_split_ | maxserial=0"), out);
        assertTrue(out.contains("operation delete deleted 1 rows"), out);
        // the deleted row's generator is cleaned, so the serial starts again
        assertTrue(out.endsWith("returned EL-0001\n> sql select fopname, fopdescriptione from t_log_operation\n"
            + "  fopname | fopdescriptione\n  最大号表删除 | 编码规则ID:CR_EXPORT, 引出日志编码, 最大号:0\n"), out);
    }

    @Test
    void deletingARowThatIsAlreadyGoneLeavesTheEarlierDeletedRowsGeneratorAlone() {
        // One number is issued, then a row is added by reset and deleted. Two more numbers are
        // issued, and the second delete targets a row that SQL has already removed; the last
        // number must then carry on from the earlier ones.
        String out = HostScript.run(NUMBER, "open bos_coderule_list", "select CR_EXPORT", "item maxserial",
            "op reset_maxserial", "return sortitem=2026_split_", "close", "item maxserial", "select #1", "op delete",
            NUMBER, NUMBER, "select #1", "sql delete from t_cr_maxserial where fsortitemvalue = '2026_split_'",
            "op delete", NUMBER);
        // the row was deleted meanwhile: the first delete's row is not cleaned again, so no number is issued twice
        assertTrue(out.endsWith("returned EL-0003\n"), out);
    }
}
