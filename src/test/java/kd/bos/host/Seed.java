package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Loads an example's seed SQL (examples/<name>.sql) into the fresh host, as --data does. */
public class Seed {

    public static void load(String name) {
        try {
            Store.runScript(new String(Files.readAllBytes(Paths.get("examples", name + ".sql")), StandardCharsets.UTF_8), "basedata");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
