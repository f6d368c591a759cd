// Stand-in for the platform's data access a print plug-in gets from the old print engine: a field's value and its
// property in a data source's current row.
package kd.bos.entity.plugin;

public interface IPrintDataHelper {
    Object getValue(String ds, String field);

    Object getFieldType(String ds, String field);
}
