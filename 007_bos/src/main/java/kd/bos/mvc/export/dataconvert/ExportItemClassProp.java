/*
 * Reads display values from a material-classification basedata object for export, translating the
 * generic column keys "number" and "name" into the object's own number and name property names.
 */
package kd.bos.mvc.export.dataconvert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IFieldHandle;

/**
 * 导出物料分类
 */
class ExportItemClassProp extends ExportBasedataProp {

    public ExportItemClassProp(IDataEntityProperty prop) {
        super(prop);
    }

    @Override
    protected Object getPropValue(final DynamicObject activeRow, Object obj, String propName) {

        // Null, or any value that is not a DynamicObject, exports as null.
        if (obj == null) {
            return null;
        }

        // 物料分类
        if (!(obj instanceof DynamicObject)) {
            return null;
        }

        final DynamicObject dataEntity = (DynamicObject) obj;

        // 物料分类基础资料
        BasedataEntityType dataEntityType = (BasedataEntityType) dataEntity.getDataEntityType();

        if ("number".equals(propName)) {
            propName = dataEntityType.getNumberProperty();
        } else if ("name".equals(propName)) {
            propName = dataEntityType.getNameProperty();
        }

        // A property missing from the object's actual type exports as null instead of failing.
        if (!dataEntityType.getProperties().containsKey(propName)) {
            return null;
        }

        // Uses the field handle's display value when the declaring basedata type defines this
        // property as one; otherwise the raw stored value.
        IDataEntityProperty subprop = getBasedataProp().getComplexType().getProperties().get(propName);
        return subprop instanceof IFieldHandle ? ((IFieldHandle) subprop).getBasePropDisplayValue(obj)
                : dataEntity.get(propName);
    }
}
