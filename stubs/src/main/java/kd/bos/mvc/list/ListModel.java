// Stand-in for the platform's list model: the list's entity and its rows.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.list.BillList;

public class ListModel implements IListModel {
    private final IListModel model;

    public ListModel(BillList list) {
        this.model = list.getListModel();
    }

    public void setNeedKeyFields(boolean needKeyFields) {
        model.setNeedKeyFields(needKeyFields);
    }

    public void setListFields(List<ListField> listFields) {
        model.setListFields(listFields);
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        model.setFilterParameter(filterParameter);
    }

    public IListDataProvider getProvider() {
        return model.getProvider();
    }

    public EntityType getDataEntityType() {
        return model.getDataEntityType();
    }

    public int getBillDataCount() {
        return model.getBillDataCount();
    }
}
