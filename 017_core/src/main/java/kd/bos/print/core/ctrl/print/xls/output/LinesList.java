package kd.bos.print.core.ctrl.print.xls.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;

/**
 * The sorted coordinates (print points) of cell edges in one direction; the gaps between them are
 * the sheet's columns or rows. Coordinates less than half a point apart are one line.
 */
public class LinesList {
    /**
     * 256 lines make the 255 columns a page may take.
     */
    private static final int DEFAULT_LIMIT = 256;

    private static final float SAME_LINE = 0.5f;

    private final List<Float> lines = new ArrayList<>();

    private final int limit;

    public LinesList() {
        this(DEFAULT_LIMIT);
    }

    public LinesList(int limit) {
        this.limit = limit;
    }

    public void add(float line) throws OutOfSizeException {
        int pos = Collections.binarySearch(lines, line);
        if (pos >= 0) {
            return;
        }
        pos = -pos - 1;
        if ((pos > 0 && line - lines.get(pos - 1) < SAME_LINE)
                || (pos < lines.size() && lines.get(pos) - line < SAME_LINE)) {
            return;
        }
        if (lines.size() >= limit) {
            throw new OutOfSizeException(lines.size() + " lines, " + line);
        }
        lines.add(pos, line);
    }

    /**
     * The index of the line nearest to the coordinate; one left out over the limit falls on its
     * neighbour.
     */
    public int indexOf(float line) {
        int pos = Collections.binarySearch(lines, line);
        if (pos >= 0) {
            return pos;
        }
        pos = -pos - 1;
        if (pos == lines.size()) {
            return pos - 1;
        }
        if (pos > 0 && line - lines.get(pos - 1) < lines.get(pos) - line) {
            return pos - 1;
        }
        return pos;
    }

    public float get(int index) {
        return lines.get(index);
    }

    public int size() {
        return lines.size();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }
}
