// Stand-in for the platform's list model: the list's query settings and its data provider.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;

public interface IListModel {

    void setNeedKeyFields(boolean needKeyFields);

    void setListFields(List<ListField> listFields);

    void setFilterParameter(FilterParameter filterParameter);

    IListDataProvider getProvider();

    EntityType getDataEntityType();

    /** The number of bills the last query found. */
    int getBillDataCount();
}
