// Stand-in for the platform's second typed SQL parameter class: the same as the database layer's.
package kd.bos.dataentity;

public class SqlParameter extends kd.bos.db.SqlParameter {

    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
