/*
 * Supplies the data of a blank filler row. Every field lookup answers one shared empty text field,
 * and pictures answer null. Data visitors and row counts pass through to the wrapped helper, so
 * laying out a blank row still sees the real sources. The helper always reports itself as context
 * relative.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;

/**
 * The data of a blank row that fills a page: every field is the empty value.
 */
public class BlankRowDataHelper implements IWidgetExecuteHelper.IDataHelper {
    public static final Field EMPTY = new TextField("");

    private final IWidgetExecuteHelper.IDataHelper source;

    public BlankRowDataHelper(IWidgetExecuteHelper.IDataHelper source) {
        this.source = source;
    }

    @Override
    public Field getFieldValue(String ds, String field) {
        // Source and field names are ignored, so even an unknown field yields the empty text
        // rather than null.
        return EMPTY;
    }

    @Override
    public R1PDataVisitor getDataVisitor(String ds) {
        return source.getDataVisitor(ds);
    }

    @Override
    public int getRowsCount(String ds) {
        return source.getRowsCount(ds);
    }

    @Override
    public boolean isContextRelative() {
        return true;
    }

    @Override
    public byte[] getImageByte(String imageKey) {
        return null;
    }
}
