// Stand-in for the platform's typed SQL parameter.
package kd.bos.db;

public class SqlParameter {
    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(int dbType, Object value) {
        this(null, dbType, value);
    }

    public Object getValue() {
        return value;
    }

    public int getDbType() {
        return dbType;
    }

    public String getName() {
        return name;
    }
}
