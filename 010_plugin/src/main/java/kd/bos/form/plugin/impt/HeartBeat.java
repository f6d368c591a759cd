package kd.bos.form.plugin.impt;

/**
 * The parse thread's pulse: it refreshes on every row, and the import thread waiting for bills takes a parser
 * silent for longer than its patience as dead.
 */
public class HeartBeat {

    private volatile long last = System.currentTimeMillis();

    public void refresh() {
        last = System.currentTimeMillis();
    }

    public boolean isAlive(long timeoutMillis) {
        return System.currentTimeMillis() - last < timeoutMillis;
    }
}
