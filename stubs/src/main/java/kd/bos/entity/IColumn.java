// Stand-in for the platform's data column of a grid: its field and the value it shows for a row.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public interface IColumn {
    String getFieldKey();

    Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider);
}
