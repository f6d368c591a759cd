// Stand-in for the platform's field-handle interface: a field that shows another value than it stores.
package kd.bos.entity.property;

public interface IFieldHandle {

    boolean isExportable();

    Object getBasePropDisplayValue(Object dataEntity);
}
