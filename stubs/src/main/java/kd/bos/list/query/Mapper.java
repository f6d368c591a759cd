// Stand-in for the platform's column-to-property mapping of a list query: a data-set column index and the property it fills.
package kd.bos.list.query;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class Mapper {
    public int index;
    public IDataEntityProperty property;
}
