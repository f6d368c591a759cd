/*
 * Static helpers for a BillList control: they check whether the list was opened for lookup and
 * load the selected row.
 */
package kd.bos.designer.earlywarn.kit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 列表控件工具
 */
public class BillListKit {

    private BillListKit() {
    }

    /**
     * 列表是否以 F7 选择的方式打开
     */
    public static boolean isF7Open(BillList billList) {
        Object param = billList.getView().getFormShowParameter();
        // Returns false for any show parameter that is not a ListShowParameter.
        return param instanceof ListShowParameter && ((ListShowParameter) param).isLookUp();
    }

    /**
     * 当前选中行的完整数据，未选中时为 null
     */
    public static DynamicObject getSelectedRow(BillList billList) {
        ListSelectedRow row = billList.getCurrentSelectedRowInfo();
        if (row == null || row.getPrimaryKeyValue() == null) {
            return null;
        }
        // Loads the full object by primary key and the list's entity id, so each call goes to
        // BusinessDataServiceHelper again.
        return BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billList.getEntityId());
    }
}
