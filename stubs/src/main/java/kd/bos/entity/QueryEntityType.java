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

    /** The query's own filters (none here); a new list the caller may add to. */
    public java.util.List<kd.bos.orm.query.QFilter> getQFilter() {
        return new java.util.ArrayList<>();
    }

    /** The entities the query joins to its main entity (none here). */
    public java.util.List<MainEntityType> getAllJoinEntityType() {
        return new java.util.ArrayList<>();
    }
}
