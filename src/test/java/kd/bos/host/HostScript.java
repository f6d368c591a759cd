/*
 * Gives tests a clean host and a way to run launcher lines against it, collecting everything the
 * launcher printed as one UTF-8 string.
 */
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.cache.MemoryCache;

/** Runs launcher script lines on a fresh host and returns what the launcher printed. */
public class HostScript {

    public static void reset() {
        HostView.closeAll();
        SystemParamService.clear();
        MemoryCache.clearAll();
        Store.reset();
        HostLog.drain();
    }

    public static String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Auto-flush puts each printed line into the buffer before it is read back.
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        for (String line : lines) {
            launcher.run(line);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
