// Stand-in for the platform's selected list row; a JSON bean whose whole-number key stays a Long after a round trip.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private Object primaryKeyValue;
    private String name;
    private String number;

    private Long billTypeID;
    private String billNo;

    public ListSelectedRow() {
    }

    /** The bill type of the row's bill, for a bill with one. */
    public Long getBillTypeID() {
        return billTypeID;
    }

    public void setBillTypeID(Long billTypeID) {
        this.billTypeID = billTypeID;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public ListSelectedRow(Object primaryKeyValue) {
        setPrimaryKeyValue(primaryKeyValue);
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue instanceof Integer ? Long.valueOf((Integer) primaryKeyValue) : primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String toString() {
        return primaryKeyValue + ":" + name;
    }
}
