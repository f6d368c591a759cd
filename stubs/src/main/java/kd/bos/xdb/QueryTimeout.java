// Stand-in for the platform's query time-out scope; H2 queries here run without one.
package kd.bos.xdb;

public class QueryTimeout implements AutoCloseable {
    private final int millis;

    public QueryTimeout(int millis) {
        this.millis = millis;
    }

    public int getMillis() {
        return millis;
    }

    public void close() {
    }
}
