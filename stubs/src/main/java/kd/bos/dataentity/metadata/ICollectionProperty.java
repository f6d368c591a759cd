// Stand-in for the platform's entry (row collection) property.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

    IDataEntityType getItemType();
}
