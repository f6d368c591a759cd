// Stand-in for the platform's ISV record: id and name.
package kd.bos.isv;

public class ISVInfo {
    private final String id;
    private final String name;

    public ISVInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
