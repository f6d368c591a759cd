/*
 * Reuses the upload limit form for download limits.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;

import kd.bos.form.control.Button;

/**
 * 下载限制参数设置插件
 */
public class AttachDownloadLimitPlugin extends AttachUploadLimitPlugin {

    @Override
    public void click(EventObject evt) {
        // Only the OK button saves, under "download"; other clicks do nothing here.
        if (evt.getSource() instanceof Button && BUTTON_OK.equals(((Button) evt.getSource()).getKey())) {
            confirmParam("download");
        }
    }
}
