// Stand-in for the platform's list data provider interface.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;

public interface IListDataProvider {

    boolean isCustomListDataProvider();

    List<ListField> getVisibleSelectFieldList();

    ListUserOption getListUserOption();

    String getEntityName();
}
