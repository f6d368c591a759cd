/*
 * Binds a layout cell's value to a data source name and a Field. It can be built only through
 * create: the string form first turns the field name into a Field with Field.valueOf, using the
 * same data source. The third argument is accepted but not stored.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.Field;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;

/**
 * A layout cell's value bound to one field of its own data source (cell type 21).
 */
public class CellAloneField implements ICellValue, IBind.IBindDataSource, IBind.IBindField {
    /**
     * Returned by getCellType to tell this cell value apart from other ICellValue kinds.
     */
    public static final int TYPE = 21;

    private String ds;
    private Field field;

    public static CellAloneField create(String ds, String field, Object reserved) {
        // Delegates to the Field overload after the name is resolved against ds.
        return create(ds, Field.valueOf(field, ds), reserved);
    }

    public static CellAloneField create(String ds, Field field, Object reserved) {
        CellAloneField value = new CellAloneField();
        value.ds = ds;
        value.field = field;
        // reserved is not used.
        return value;
    }

    @Override
    public int getCellType() {
        return TYPE;
    }

    public String getDs() {
        return ds;
    }

    public Field getField() {
        return field;
    }

    public boolean isInvalid() {
        // Only null is checked: a value missing its data source or its field is invalid.
        return ds == null || field == null;
    }
}
