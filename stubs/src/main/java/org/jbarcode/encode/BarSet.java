// Stand-in for jbarcode's bar set (jbarcode is not served from Maven Central): the modules of an
// encoded barcode, true for a black module; the encoding itself is done with zxing.
package org.jbarcode.encode;

public class BarSet {
    private final boolean[] bars;

    public BarSet(boolean[] bars) {
        this.bars = bars.clone();
    }

    public int length() {
        return bars.length;
    }

    public boolean get(int index) {
        return bars[index];
    }
}
