/*
 * Dialog logic for importing print or library templates from an uploaded file. upload stores the
 * first uploaded file's info in the page cache, remove drops it, and the confirm button reads it
 * back and runs the import. The TplType custom parameter picks PrintTplImpExp or LibraryTplImpExp,
 * and the counts in the doImport result decide which message is shown.
 */
package kd.bos.print.business.designer.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.migrate.AbstractImpExp;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

public class ImportPrintTplPlugin extends AbstractFormPlugin implements UploadListener {

    private static final Log logger = LogFactory.getLog(ImportPrintTplPlugin.class);
    private static final String PROJECT_NAME = "bos-print-business";
    private static AbstractTplService tplService;
    private static BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();
    private long LIMITSIZ = 1024 * 1024 * 5;

    /**
     * Page cache key holding the uploaded file info as JSON; it is the only state shared by
     * upload, remove and click.
     */
    private static final String CACHE_FILE = "cachefile";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("confirm");
        AttachmentPanel dbspanel = (AttachmentPanel) getView().getControl("attachmentpanelap");
        dbspanel.addUploadListener(this);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "confirm": {
                String cacheFile = getPageCache().get(CACHE_FILE);
                // Confirm without an uploaded file does nothing.
                if (StringUtils.isBlank(cacheFile)) {
                    return;
                }
                Map<String, Object> fileInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheFile,
                        Map.class);
                importTpl(fileInfo);
                break;
            }
            default:
                break;
        }

    }

    private void importTpl(Map<String, Object> fileInfo) {

        String tplType = (String)getView().getFormShowParameter().getCustomParam("TplType");

        // valueOf throws if the TplType parameter is missing or is not a TplType name; any type
        // other than PrintTpl imports library templates.
        boolean isPrintTpl = TplType.valueOf(tplType) == TplType.PrintTpl;
        AbstractImpExp impExpService;
        if (isPrintTpl) {
            impExpService = new PrintTplImpExp();
        } else {
            impExpService = new LibraryTplImpExp();
        }

        // The url saved at upload is read back through the temporary file cache.
        String url = (String) fileInfo.get("url");

        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // try-with-resources closes the stream after the import, whichever branch runs.
        try (InputStream inputStream = cache.getInputStream(url)) {

            Map result = impExpService.doImport(inputStream);
            // The casts require success and count to be present as integers and message to be a
            // list.
            int success = (int)result.get("success");
            int count = (int)result.get("count");
            List errMsg = (List)result.get("message");

            // Only full success closes the dialog. For example, count 3 and success 2 takes the
            // else branch, which shows 3, 2 and the messages joined by line breaks in a commit
            // dialog that stays open.
            if (success == count) {

                String showMsg = ResManager.loadKDString("导入完成，共%s个模板，导入成功%s个。",
                        "ImportPrintTplPlugin_0", PROJECT_NAME, new Object[] {});
                // Placeholders are filled in order: the total count first, then the successes.
                showMsg = String.format(showMsg, count, success);

                getView().showMessage(showMsg);
                getView().close();
            } else {

                String showMsg = ResManager.loadKDString("导入完成，共%s个模板，导入成功%s个。失败原因：\n%s",
                        "ImportPrintTplPlugin_1", PROJECT_NAME, new Object[] {});
                showMsg = String.format(showMsg, count, success, StringUtils.join(errMsg.toArray(), "\n") );
                getView().showMessage(
                        ResManager.loadKDString("温馨提示", "ImportPrintTplPlugin_2", PROJECT_NAME, new Object[]{}),
                        showMsg, MessageTypes.Commit);
            }

        } catch (IOException e) {
            logger.error(e);
            getView().showErrorNotification(e.getMessage());
        }

    }

    @Override
    public void upload(UploadEvent event) {

        // A null event or a null url array is treated as a failed upload, and nothing is cached.
        if (event == null) {
            getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
                    "ImportPrintTplPlugin_3", PROJECT_NAME, new Object[] {}));
            return;
        }

        Object[] args = event.getUrls();

        if (args == null) {
            getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
                "ImportPrintTplPlugin_3", PROJECT_NAME, new Object[] {}));
            return;
        }

        // Only the first uploaded file is kept, and a new upload overwrites the same cache key.
        Object fileInfo = args[0];

        getPageCache().put(CACHE_FILE, SerializationUtils.toJsonString(fileInfo));

    }

    @Override
    public void remove(UploadEvent event) {

        // After removal, confirm finds no cached file and returns without importing.
        getPageCache().remove(CACHE_FILE);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
