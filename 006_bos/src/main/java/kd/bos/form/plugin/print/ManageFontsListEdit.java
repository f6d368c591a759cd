/*
 * List plugin for print fonts, with two jobs. After data binding it writes each tenant font stored
 * as an attachment into KDFont's font directory, skipping fonts whose file name is already known
 * there. Before a "new" operation it reads the current user's disclaimer setting, and unless it
 * equals "checkboxfieldTrue" it opens the disclaimer form modally and cancels the operation.
 * closedCallBack only delegates to the base class.
 */
package kd.bos.form.plugin.print;

import com.dornemex.bos.ctrl.swing.KDFont;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * <p> 打印字体列表插件
 */

public class ManageFontsListEdit extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(ManageFontsListEdit.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        createTempFiles();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IPageCache iPageCache = this.getView().getPageCache();
        // The page id is put in the page cache under "testss" before every operation.
        iPageCache.put("testss", this.getView().getPageId());
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            Long userId = Long.parseLong(RequestContext.get().getUserId());
            // The setting key joins the user id and two fixed parts; user id 100 gives
            // "100bos_dutystateuserDutyState".
            String key=new StringBuilder().append(userId).append("bos_dutystate").append("userDutyState").toString();
            String userDutyState = UserConfigServiceHelper.getSetting(userId,key);
            // Any value other than "checkboxfieldTrue", including a missing one, shows the
            // disclaimer.
            if (StringUtils.isEmpty(userDutyState) || !"checkboxfieldTrue".equals(userDutyState)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_dutystate");
                CloseCallBack callBack = new CloseCallBack(this, "fontDutyState");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCloseCallBack(callBack);
                parameter.setCaption(ResManager.loadKDString("免责声明", "ManagePrintInfoListEdit_8", "bos-form-business"));
                this.getView().showForm(parameter);
                // Cancelling means the "new" operation does not run while the disclaimer is shown;
                // the close callback does not restart it.
                args.setCancel(true);
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    private void createTempFiles() {
        String tempFontDir = KDFont.getFontFilesDir();
        Set<String> fileNames = KDFont.getFontFileNames();

        // Font records are read from the cache, filtered to the current tenant.
        QFilter[] filters = {new QFilter("tenantid", "=", RequestContext.get().getTenantId())};
        Map<Object, DynamicObject> fonts = BusinessDataServiceHelper.loadFromCache("bos_fontmanagement", filters);

        for (Map.Entry<Object, DynamicObject> entry : fonts.entrySet()) {
            String interId = entry.getKey().toString();
            QFilter[] attachmentFilters = {
                    new QFilter("FInterID", "=", interId),
                    new QFilter("FBillType", "=", "bos_fontmanagement")
            };
            // The attachment is matched by the font record's key and the font bill type; records
            // lacking an attachment, its name or its file id are skipped.
            DynamicObject attachmentObj = BusinessDataServiceHelper.loadSingleFromCache("bos_attachment", attachmentFilters);
            if (attachmentObj == null || attachmentObj.get("FAttachmentName") == null || attachmentObj.get("FFileId") == null) {
                continue;
            }
            String name = attachmentObj.get("FAttachmentName").toString();
            String path = attachmentObj.get("FFileId").toString();
            // A font whose file name KDFont already lists is neither downloaded nor written.
            if (fileNames.contains(name)) {
                continue;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole file is downloaded into memory before being written to disk.
            FileServiceFactory.getAttachmentFileService().download(path, bos, "");
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
            try {
                String tempJARFontPath = tempFontDir + File.separatorChar + name;
                File tempFontFile = new File(tempJARFontPath);
                File fontDir = new File(tempFontDir + File.separatorChar);
                // The file's canonical parent must be the font directory itself; a name such as
                // "../x.ttf" resolves elsewhere and is logged and skipped.
                if (!fontDir.getCanonicalFile().equals(tempFontFile.getCanonicalFile().getParentFile())) {
                    log.error("打印 ：字体文件" + name + "不在字体目录内，已跳过");
                    continue;
                }
                // createNewFile returns false when the file already exists, so existing files are
                // never overwritten.
                boolean success = tempFontFile.createNewFile();
                if (!success) {
                    continue;
                }
                // Bytes are copied in 1024-byte chunks; try-with-resources closes the output
                // stream even when writing fails.
                try (FileOutputStream fos = new FileOutputStream(tempFontFile)) {
                    byte[] bytes = new byte[1024];
                    int index = 0;
                    while ((index = inputStream.read(bytes)) != -1) {
                        fos.write(bytes, 0, index);
                        fos.flush();
                    }
                }
                log.info("打印 ： 已成功将" + name + "写入字体目录 :" + tempJARFontPath);
            } catch (IOException e) {
                log.error("打印 ：将" + name + "写入字体目录失败:" + e);
            }
        }
    }
}
