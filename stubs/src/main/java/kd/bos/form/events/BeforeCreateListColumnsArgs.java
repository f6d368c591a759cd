// Stand-in for the platform's before-create-list-columns event: the columns plug-ins add to a list.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> listColumns = new ArrayList<>();

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
