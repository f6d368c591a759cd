// Stand-in for the platform's entity type of base data (metadata "modelType": "BaseFormModel"): its number and
// name properties, and its fields by name.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataEntityType extends BillEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            fields.put(p.getName(), p);
        }
        return fields;
    }
}
