/*
 * Describes a data source read from a form's entity. The form id names the entity, and its
 * metadata is looked up in the metadata cache on each call. An optional query filter and filter
 * condition narrow the rows, and entry sources hang under it as children.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;

/**
 * A data source read from a form's entity; its entries are child data sources.
 */
public class FormDataSource extends PrtDataSource {
    private final String formId;
    private QFilter qFilter;
    private FilterCondition filterCondition;
    private final List<PrtDataSource> childrenDs = new ArrayList<>();

    public FormDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType);
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public MainEntityType getMainEntityType() {
        return EntityMetadataCache.getDataEntityType(formId);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    /**
     * Children keep the order they were added in, and duplicates are not checked. getChildrenDs
     * hands out this live list, so changes made through it change this source.
     */
    public void addChildDs(PrtDataSource child) {
        childrenDs.add(child);
    }

    public List<PrtDataSource> getChildrenDs() {
        return childrenDs;
    }
}
