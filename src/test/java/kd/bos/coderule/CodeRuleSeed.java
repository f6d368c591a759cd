/*
 * Resets the host and runs the seed SQL file against the basedata store. Each test that calls load
 * starts from the same business objects and rules.
 */
package kd.bos.coderule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.host.HostScript;
import kd.bos.host.Store;

/** A fresh host with the example business objects and rules (examples/coderule-seed.sql). */
public class CodeRuleSeed {

    /**
     * A script step that asks the code rule service for the next number of an export log.
     */
    public static final String NUMBER = "call kd.bos.coderule.service.CodeRuleServiceImpl getNumber bos_exportlog bos_exportlog null";

    public static void load() throws Exception {
        HostScript.reset();
        // The path is relative to the working directory, so the tests have to run from the
        // directory that holds examples.
        Store.runScript(new String(Files.readAllBytes(Paths.get("examples/coderule-seed.sql")), StandardCharsets.UTF_8), "basedata");
    }
}
