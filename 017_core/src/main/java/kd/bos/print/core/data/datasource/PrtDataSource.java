/*
 * Base for print data sources, holding a name, a DsType and the list of field names to query,
 * which addField appends to through getQueryField.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 打印数据源基类
 */
public class PrtDataSource {
    protected String dsName;
    protected DsType dsType;
    protected List<String> queryField;

    public PrtDataSource(String dsName, DsType dsType) {
        this.dsName = dsName;
        this.dsType = dsType;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public DsType getDsType() {
        return dsType;
    }

    public void setDsType(DsType dsType) {
        this.dsType = dsType;
    }

    /**
     * The list is created lazily, so this never returns null, even after setQueryField(null); the
     * stored list is returned, so changes to it change this source.
     */
    public List<String> getQueryField() {
        if (null == queryField) {
            queryField = new ArrayList<>();
        }
        return queryField;
    }

    public void setQueryField(List<String> queryField) {
        this.queryField = queryField;
    }

    /**
     * Duplicates are not filtered; adding the same name twice stores it twice.
     */
    public void addField(String fieldName) {
        getQueryField().add(fieldName);
    }
}
