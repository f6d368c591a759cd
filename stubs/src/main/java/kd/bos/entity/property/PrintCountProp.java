// Stand-in for the platform's print-count field: how often a bill was printed, counted by the print operation.
package kd.bos.entity.property;

public class PrintCountProp extends IntegerProp {

    public PrintCountProp(String name, String alias) {
        super(name, alias);
    }
}
