package kd.bos.print.service.dataprovider.typeparse;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

/**
 * Rewrites the loaded values of the fields of one kind before they are printed. The fields are
 * paths as queried ("status", "entryentity.status", "customer.status").
 */
public abstract class AbstractTypeParser {
    private final Set<String> useFields;
    private final MainEntityType mainEntityType;
    private final Set<String> typeFields = new LinkedHashSet<>();

    protected AbstractTypeParser(Set<String> useFields, MainEntityType mainEntityType) {
        this.useFields = useFields;
        this.mainEntityType = mainEntityType;
    }

    /**
     * Finds, in the entity's metadata, the used fields of this parser's kind.
     */
    public void scanTypeFields() {
        for (String field : useFields) {
            DynamicProperty property = property(field);
            if (property != null && isTypeProperty(property)) {
                typeFields.add(field);
            }
        }
    }

    /**
     * Rewrites the values of the fields found by the scan that the query used, in the objects and
     * their entries and references.
     */
    public void processTypeField(List<DynamicObject> objs, Set<String> usedFields) {
        for (String field : typeFields) {
            if (!usedFields.contains(field)) {
                continue;
            }
            String[] path = field.split("\\.");
            for (DynamicObject obj : objs) {
                process(obj, path, 0);
            }
        }
    }

    private void process(Object value, String[] path, int index) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                process(item, path, index);
            }
            return;
        }
        if (!(value instanceof DynamicObject)) {
            return;
        }
        DynamicObject obj = (DynamicObject) value;
        DynamicProperty property = obj.getDynamicObjectType().getProperty(path[index]);
        if (property == null) {
            return;
        }
        if (index == path.length - 1) {
            obj.set(path[index], parseValue(property, obj.get(path[index])));
        } else {
            process(obj.get(path[index]), path, index + 1);
        }
    }

    /**
     * The property a field path ends at, through entries and references; null when there is none.
     */
    private DynamicProperty property(String path) {
        DynamicObjectType type = mainEntityType;
        DynamicProperty property = null;
        for (String name : path.split("\\.")) {
            if (type == null) {
                return null;
            }
            property = type.getProperty(name);
            if (property == null) {
                return null;
            }
            if (property instanceof ICollectionProperty) {
                type = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
            } else if (property instanceof DynamicComplexProperty) {
                type = (DynamicObjectType) ((DynamicComplexProperty) property).getComplexType();
            } else {
                type = null;
            }
        }
        return property;
    }

    protected abstract boolean isTypeProperty(DynamicProperty property);

    protected abstract Object parseValue(DynamicProperty property, Object value);
}
