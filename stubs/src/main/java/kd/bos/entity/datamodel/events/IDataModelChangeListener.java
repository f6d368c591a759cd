// Stand-in for the platform's data-model change listener.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);
}
