// Stand-in for the platform's parameter form model: which cloud, app, org view, org and account book it edits.
package kd.bos.entity.datamodel;

public interface IParameterModel {

    String getParamCloudId();

    String getParamAppId();

    String getViewType();

    Long getOrgId();

    long getAcctBookId();
}
