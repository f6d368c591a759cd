// Stand-in for the platform's bill data model: a form's model, which knows whether it is filling a bill from an
// import (the host never does).
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    boolean isFromImport();
}
