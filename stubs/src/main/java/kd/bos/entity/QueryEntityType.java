// Stand-in for the platform's query entity type: a list's query over a main entity.
package kd.bos.entity;

public class QueryEntityType extends BillEntityType {
    private final MainEntityType mainEntityType;

    public QueryEntityType(String name, MainEntityType mainEntityType) {
        super(name);
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /** The entities the query joins to its main entity (none here). */
    public java.util.List<MainEntityType> getAllJoinEntityType() {
        return new java.util.ArrayList<>();
    }
}
