// Stand-in for the platform's ISV service: the developer of this installation, from -Disv.id / -Disv.name
// (default the platform's own, "kingdee").
package kd.bos.isv;

public class ISVService {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.id", "kingdee"), System.getProperty("isv.name", "kingdee"));
    }
}
