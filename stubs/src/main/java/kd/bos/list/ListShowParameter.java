// Stand-in for the platform's list show parameter: a form show parameter with list options.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private boolean multiSelect = true;
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** The bill form the list shows: the one set, else the list form's "entity" in its metadata. */
    public String getBillFormId() {
        if (billFormId == null && getFormId() != null && kd.bos.host.Meta.get(getFormId()) != null) {
            return kd.bos.host.Meta.get(getFormId()).getString("entity");
        }
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    private ListFilterParameter treeFilterParameter = new ListFilterParameter();

    /** The filters of the list's tree (a tree list's nodes). */
    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    /** A lookup list (F7) returns the rows picked to the form that opened it. */
    public boolean isLookUp() {
        Object v = getCustomParam("isLookUp");
        return v != null && Boolean.parseBoolean(v.toString());
    }

    public void setLookUp(boolean lookUp) {
        setCustomParam("isLookUp", lookUp);
    }

    /** The user's list options; "exportall=true" among the custom parameters stands for the saved export-all option. */
    public kd.bos.entity.list.option.ListUserOption getListUserOption() {
        kd.bos.entity.list.option.ListUserOption option = new kd.bos.entity.list.option.ListUserOption();
        option.setDefaultExportListAll("true".equals(String.valueOf((Object) getCustomParam("exportall"))));
        return option;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
