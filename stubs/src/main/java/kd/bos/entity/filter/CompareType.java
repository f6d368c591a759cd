// Stand-in for the platform's filter compare type (an id such as "13" and its name).
package kd.bos.entity.filter;

public class CompareType {
    private final String id;
    private final String name;

    public CompareType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id;
    }
}
