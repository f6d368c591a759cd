/*
 * Logs an export through ImportOperationLog.createAppLog on a reset host and checks both the
 * logged line and how long the logged description may be.
 */
package kd.bos.form.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class ImportOperationLogTest {

    /** The entry goes to the log service under the form's app; a success reads as a success. */
    @Test
    void logsAnExportByExportTemplate() {
        // The reset empties the host log, so the output holds only this call's entry.
        HostScript.reset();
        ImportOperationLog.OperationEnum op = ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_SUCCESS;
        String out = HostScript.run("call kd.bos.form.util.ImportOperationLog createAppLog bos_exportlog " + op.getOpName() + " "
            + op.getOpDescFormat() + "x".repeat(300));
        assertTrue(out.contains("app log [83bfebc8000017ac/bos_exportlog] 按引出模版引出: 按引出模版引出执行成功x"), out);
        // The description is the format text plus 300 'x', yet the text after the prefix up to the
        // line end must be exactly 250 characters, so the logged description is cut to 250.
        String desc = out.substring(out.indexOf("按引出模版引出: ") + "按引出模版引出: ".length()).split("\\R")[0];
        assertEquals(250, desc.length());
    }
}
