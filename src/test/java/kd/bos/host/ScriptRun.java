package kd.bos.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an example script (examples/&lt;name&gt;.txt) on a fresh host with its seeds, line by line, and keeps
 * what each download ("get") brought, in order (a file downloaded again under the same name is read at once).
 */
public class ScriptRun {
    private static final Pattern DOWNLOADED = Pattern.compile("downloaded \\d+ bytes to (\\S+)");
    public final StringBuilder out = new StringBuilder();
    public final List<byte[]> files = new ArrayList<>();

    public static ScriptRun run(String script, String... seeds) {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        for (String seed : seeds) {
            Seed.load(seed);
        }
        ScriptRun run = new ScriptRun();
        try {
            for (String line : Files.readAllLines(Paths.get("examples", script + ".txt"))) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String o = HostScript.run(line);
                run.out.append(o);
                Matcher m = DOWNLOADED.matcher(o);
                while (m.find()) {
                    run.files.add(Files.readAllBytes(Path.of(m.group(1))));
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return run;
    }

    /** The output from the first line starting with the text on. */
    public String from(String text) {
        int i = out.indexOf(text);
        return i < 0 ? "" : out.substring(i);
    }

    /** The output between the two texts. */
    public String between(String from, String to) {
        String s = from(from);
        int j = s.indexOf(to, from.length());
        return j < 0 ? s : s.substring(0, j);
    }
}
