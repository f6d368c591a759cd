// Stand-in for the platform's data-set column: its name.
package kd.bos.algo;

public class Field {
    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
