// Stand-in for the platform's property list, looked up by name regardless of case.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** The reference properties (with their sub-types' ones too when asked; not here). */
    public java.util.List<kd.bos.dataentity.metadata.IComplexProperty> getComplexProperties(boolean includeChildren) {
        java.util.List<kd.bos.dataentity.metadata.IComplexProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : this) {
            if (p instanceof kd.bos.dataentity.metadata.IComplexProperty) {
                list.add((kd.bos.dataentity.metadata.IComplexProperty) p);
            }
        }
        return list;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
