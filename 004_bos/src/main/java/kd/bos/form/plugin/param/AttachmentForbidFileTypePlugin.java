/*
 * Dialog that edits the comma-joined list of forbidden file types, one entry row per type.
 * afterCreateNewData splits the list passed by the parent into rows. The OK button joins the
 * non-empty rows back with commas, returns the string to the parent and closes.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 禁用文件类型，分录界面控制器
 * 
 * 
 */
public class AttachmentForbidFileTypePlugin extends AbstractFormPlugin {

    /**
     * 参数字段：禁用文件类型
     */
    private static final String FIELD_FORBIDFILETYPE = "forbidfiletype";

    /**
     * 实体分录key：标签集合
     */
    private static final String KEY_ENTRYENTITY = "entryentity";

    /**
     * 实体字段key：文本框
     */
    private static final String KEY_TEXTFIELD = "textfield";

    /**
     * 确定按钮key
     */
    private static final String BTN_OK = "btn_ok";

    /**
     * 注册监听器
     *
     * @param e
     */

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTN_OK);
    }

    /**
     * 查询参数，将参数配置填入页面
     *
     * @param e
     */

    @Override
    public void afterCreateNewData(EventObject e) {
        Object obj = this.getView().getFormShowParameter().getCustomParam(FIELD_FORBIDFILETYPE);

        if (obj != null) {
            // Only the whole string is trimmed, so each piece keeps its own spaces. For example,
            // "exe,bat" becomes the rows "exe" and "bat".
            String[] types = obj.toString().trim().split(",");
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                // The first type goes into row 0, the row the new entry is expected to already
                // have. Each later type gets a newly created row.
                if (i == 0) {
                    this.getModel().setValue(KEY_TEXTFIELD, type, 0);
                } else {
                    int index = this.getModel().createNewEntryRow(KEY_ENTRYENTITY);
                    this.getModel().setValue(KEY_TEXTFIELD, type, index);
                }
            }

        }

    }

    /**
     * 确定按钮点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        if (BTN_OK.equals(c.getKey())) {
            StringBuilder sb = new StringBuilder();
            DynamicObjectCollection rows = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject obj = rows.get(i);
                    String value = obj.getString(KEY_TEXTFIELD);
                    // Empty rows are skipped, and a comma is added only between kept values, so
                    // the result has no leading, trailing or doubled commas. When every row is
                    // empty, an empty string is returned, and the parent stores it because it is
                    // not null.
                    if (StringUtils.isNotEmpty(value)) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(value);
                    }
                }
            }
            this.getView().returnDataToParent(sb.toString());
            this.getView().close();
        }
    }

}
