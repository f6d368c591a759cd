/*
 * Adds and deletes rows (cards) of the rule entry grid on the edit page, working through the data
 * model.
 */
package kd.bos.coderule.newedit;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码规则编辑界面的卡片(分录)增删
 */
public class PageChangeEntryPlugin {

    private final AbstractFormPlugin plugin;
    private final IDataModel model;

    public PageChangeEntryPlugin(AbstractFormPlugin plugin, IDataModel model) {
        this.plugin = plugin;
        this.model = model;
    }

    /**
     * 新卡片默认为常量
     */
    public void addEntry() {
        int row = model.createNewEntryRow(PageChangePlugin.ENTRY);
        // Setting the type straight after creating the row makes every new card a constant.
        // checkData then requires a constant to have a fixed value.
        model.setValue("attributetype", CodeRuleEntryTypeEnum.TYPE_CONST.getTypeStr(), row);
    }

    public void delEntry() {
        int count = model.getEntryRowCount(PageChangePlugin.ENTRY);
        if (count == 0) {
            plugin.getView().showTipNotification(ResManager.loadKDString("没有可删除的卡片。", "PageChangeEntryPlugin_0", "bos-coderule"));
            return;
        }
        int row = model.getEntryCurrentRowIndex(PageChangePlugin.ENTRY);
        // With no valid current row (index -1 or past the end), the last row is deleted. For
        // example, count 3 and current -1 deletes row 2.
        model.deleteEntryRow(PageChangePlugin.ENTRY, row < 0 || row >= count ? count - 1 : row);
    }
}
