// Stand-in for the platform's reference property: the value is a row of another entity.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
