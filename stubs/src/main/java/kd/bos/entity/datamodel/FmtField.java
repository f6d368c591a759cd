// Stand-in for the platform's formatted-field descriptor: a number field and the field that controls its precision.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FmtField {
    private final IDataEntityProperty prop;
    private final String name;
    private final String controlPropName;

    public FmtField(IDataEntityProperty prop, String name, String controlPropName) {
        this.prop = prop;
        this.name = name;
        this.controlPropName = controlPropName;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public String getName() {
        return name;
    }

    public String getFieldName() {
        return name;
    }

    public String getControlFieldName() {
        return controlPropName;
    }

    public IDataEntityProperty getFieldProp() {
        return prop;
    }

    public String getControlPropName() {
        return controlPropName;
    }
}
