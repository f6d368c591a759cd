// Stand-in for the platform's single-organisation context helper: the client's org context is not modelled here.
package kd.bos.form;

public class SingleOrgContextHelper {

    public static void createSystemParamSingleOrgContext(IFormView view, boolean acctBookVisible) {
    }
}
