// Stand-in for the platform's dynamic entity type: its properties, its table and its primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {
    private final String name;
    private String alias;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private IDataEntityProperty primaryKey;
    private String dbRouteKey;
    private IDataEntityType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** The type's caption: its name (an entity's metadata may give a better one). */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(name);
    }

    /** A copy of the type with its own property list (the properties are shared): new ones added to it stay on it. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        copy.properties.addAll(properties);
        return copy;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** A new empty row of this type. */
    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    /** The key property (a scalar one). */
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return (kd.bos.dataentity.metadata.ISimpleProperty) primaryKey;
    }

    /** Adds a property unless one of that name is there already. */
    public void addProperty(DynamicProperty property) {
        if (getProperty(property.getName()) == null) {
            registerProperty(property, false);
        }
    }

    /** Adds a property of no column (a value computed for printing). */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
        registerProperty(property, false);
    }

    public void registerProperty(DynamicProperty property, boolean isPrimaryKey) {
        property.parent = this;
        properties.add(property);
        if (isPrimaryKey) {
            primaryKey = property;
        }
    }
}
