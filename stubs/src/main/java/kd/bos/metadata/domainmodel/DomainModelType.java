// Stand-in for the platform's domain model types: the version of the model the designers edit.
package kd.bos.metadata.domainmodel;

public class DomainModelType {

    public static String getVersion() {
        return "1.0";
    }
}
