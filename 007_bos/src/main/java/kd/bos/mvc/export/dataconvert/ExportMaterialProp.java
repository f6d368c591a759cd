/*
 * Reads material basedata values for export. Name, number and master-id fields come from the
 * linked master record; if that link is empty, export fails with a business error that identifies
 * the bill and the material.
 */
package kd.bos.mvc.export.dataconvert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.exception.KDBizException;

/**
 * 导出物料
 */
class ExportMaterialProp extends ExportBasedataProp {

    public ExportMaterialProp(IDataEntityProperty prop) {
        super(prop);
    }

    @Override
    protected Object getPropValue(DynamicObject activeRow, Object obj, String propName) {
        MaterielProp materialProp = (MaterielProp) getBasedataProp();
        BasedataEntityType type = (BasedataEntityType) materialProp.getComplexType();
        // 名称、编码、主数据字段直接从主数据对象上取值
        boolean isMaterialPropProp = propName.equals(type.getNameProperty())
            || propName.equals(type.getNumberProperty()) || propName.equals(type.getMasteridPropName());

        // Applies only when the master-id property is a MasterBasedataProp; otherwise it falls
        // through to the direct read below.
        if (isMaterialPropProp) {
            IDataEntityProperty masteridProp = type.findProperty(type.getMasteridPropName());
            // 重新走masterbaseprop反取一次值
            if (masteridProp instanceof MasterBasedataProp) {
                DynamicObject masterObj = (DynamicObject) masteridProp.getValue(obj);
                // An empty master link is treated as bad data: export stops with KDBizException
                // rather than writing a blank.
                if (masterObj == null) {
                    throw new KDBizException(
                        buildNoMasterIdMessage(materialProp, type, activeRow, (DynamicObject) obj));
                }
                // Read by the same property name on the master's own type.
                IDataEntityProperty materialPropProp = masterObj.getDataEntityType().getProperties().get(propName);
                return materialPropProp.getValueFast(masterObj);
            }
        }

        final DynamicObject dataEntity = (DynamicObject) obj;
        // Direct read: null when the object's own type lacks the property; field handles give
        // their display value, other properties their raw value.
        if (!dataEntity.getDataEntityType().getProperties().containsKey(propName)) {
            return null;
        }
        IDataEntityProperty subprop = materialProp.getComplexType().getProperties().get(propName);
        return subprop instanceof IFieldHandle ? ((IFieldHandle) subprop).getBasePropDisplayValue(obj)
                : dataEntity.get(propName);
    }

    /**
     * Builds the error text for a material with no master record, naming the bill by its number
     * when available and by its id otherwise.
     */
    private String buildNoMasterIdMessage(MaterielProp materialProp, BasedataEntityType type,
            DynamicObject parent, DynamicObject obj) {
        // 解层找到单据数据，精准提示
        IDataEntityType parentType = materialProp.getParent();
        // Climbs from the current row to the bill: two steps for a sub-entry row (sub-entry,
        // entry, bill), one for an entry row, none for a header row.
        if (parentType instanceof SubEntryType) {
            parent = (DynamicObject) parent.getParent();
            parentType = parentType.getParent();
            parent = (DynamicObject) parent.getParent();
            parentType = parentType.getParent();
        } else if (parentType instanceof EntryType) {
            parent = (DynamicObject) parent.getParent();
            parentType = parentType.getParent();
        }

        // 优先提示单据编码，没有则提示单据id
        String billnoKey = this.getContext().getMainEntityType().getBillNo();
        String msg = "";
        // The bill number is used only when the main type defines a bill-number field and this
        // bill has a non-blank value; otherwise the bill's primary key is shown.
        if (StringUtils.isNotBlank(billnoKey)
            && StringUtils.isNotBlank(parent.get(billnoKey))) {
            msg = String
                .format(ResManager.loadKDString("编码（%s）为“%s”的单据", "ExportMaterialProp_0", "bos-export"),
                    billnoKey, parent.get(billnoKey));
        } else {
            msg = String.format(ResManager.loadKDString("内码（id）为“%s”的单据", "ExportMaterialProp_1", "bos-export"),
                parent.getPkValue());
        }

        // Combines the bill description, the material property name, the material type's number
        // field and the material's primary key.
        return String.format(ResManager.loadKDString(
            "%s，引用了物料编码（%s.%s)为空的物料，请联系管理员修复数据。（物料id=%s）",
            "ExportMaterialProp_2", "bos-export"), msg, materialProp.getName(), type.getBillNo(),
            obj.getPkValue());
    }
}
