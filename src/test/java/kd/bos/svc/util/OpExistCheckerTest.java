/*
 * Tests OpExistChecker.check on an open form's view. An operation the entity has returns true. A
 * missing operation returns false and raises an error notification on the view. A lookup on an
 * unknown entity with no view returns true.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class OpExistCheckerTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void anOperationMissingFromTheEntityIsReportedOnTheView() {
        // The form is opened first so that a view exists to receive the notification.
        String out = HostScript.run("open bos_attachment_serverparam",
            "call kd.bos.svc.util.OpExistChecker check bos_attachment_serverparam save view",
            "call kd.bos.svc.util.OpExistChecker check bos_attachment_serverparam delete view");
        assertTrue(out.contains("save view\n  returned true"), out);
        assertTrue(out.contains("returned false\n  notification[error] 实体bos_attachment_serverparam上没有没有编码为delete的操作"), out);
    }

    @Test
    void aFailingLookupCountsAsPresent() {
        // The entity does not exist and no view is given, yet the result is true, not false.
        String out = HostScript.run("call kd.bos.svc.util.OpExistChecker check no_such_entity save null");
        assertTrue(out.contains("returned true"), out);
    }
}
