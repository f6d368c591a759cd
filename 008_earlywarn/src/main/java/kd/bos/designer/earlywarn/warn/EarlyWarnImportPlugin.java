/*
 * Dialog that imports a file written by the export dialog. The upload listener caches the uploaded
 * file's URL in the page cache. click reads that file, checks the format marker and rebuilds every
 * level with read; only when all levels pass does it save them in file order and return their
 * numbers to the parent. Each level is rebuilt on top of a level read before it, so in the file a
 * parent must come before its children.
 */
package kd.bos.designer.earlywarn.warn;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 导入预警对象：读取导出窗口生成的文件，各层级按上级在前的顺序保存，返回导入的编码
 */
public class EarlyWarnImportPlugin extends AbstractDialogPlugin implements UploadListener {

    private static final String FORM_NUMBER = "warn_earlywarn_import";
    private static final String PANEL = "attachmentpanel";
    private static final String CACHE_URL = "importFileUrl";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel panel = getView().getControl(PANEL);
        // Registers this plugin so that upload is called when a file is attached.
        panel.addUploadListener(this);
    }

    @Override
    public void upload(UploadEvent e) {
        // Only the first uploaded file is used, and a later upload replaces the cached URL.
        Map<?, ?> file = (Map<?, ?>) e.getUrls()[0];
        getPageCache().put(CACHE_URL, StringKit.toSafeString(file.get("url")));
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String url = getPageCache().get(CACHE_URL);
        if (StringKit.isBlank(url)) {
            getView().showTipNotification(ResManager.loadKDString("请上传导出的业务预警对象文件。", "EarlyWarnImportPlugin_0", BOS_EARLYWARN));
            return;
        }
        JSONArray levels;
        // Read errors, malformed JSON and other runtime failures all lead to the same
        // not-an-export tip.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            JSONObject file = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A missing or different format marker is treated like an unreadable file.
            levels = EarlyWarnExportPlugin.FORMAT.equals(file.getString("format")) ? file.getJSONArray("levels") : null;
        } catch (IOException | RuntimeException ex) {
            levels = null;
        }
        if (levels == null || levels.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("文件不是导出的业务预警对象。", "EarlyWarnImportPlugin_1", BOS_EARLYWARN));
            return;
        }
        List<EarlyWarnMetadata> metas = read(levels);
        // read has already shown its tip, so a null result just keeps the dialog open.
        if (metas == null) {
            return;
        }
        List<String> numbers = new ArrayList<>();
        // Saving starts only after every level has passed read, so a rejected file saves nothing.
        for (EarlyWarnMetadata meta : metas) {
            EarlyWarnMetaServicHelper.save(meta);
            numbers.add(meta.getNumber());
        }
        getView().returnDataToParent(numbers);
        getView().close();
    }

    /**
     * 文件中的各层级；已存在的对象或不存在的应用给出提示并返回 null
     */
    private List<EarlyWarnMetadata> read(JSONArray levels) {
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        Map<String, EarlyWarnMetadata> byId = new HashMap<>();
        List<EarlyWarnMetadata> metas = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            JSONObject level = levels.getJSONObject(i);
            // The XML is applied on top of a parent rebuilt earlier in this loop; a root level, or
            // one whose parent comes later, is read against null.
            EarlyWarnMetadata meta = template.getMetadata(level.getString("xml"), byId.get(level.getString("parentId")));
            // Identity fields from the file are set after building, replacing whatever the XML
            // produced.
            meta.setId(level.getString("id"));
            meta.setMasterId(level.getString("masterId"));
            meta.setParentId(level.getString("parentId"));
            meta.setInheritPath(level.getString("inheritPath"));
            meta.setBizappId(level.getString("bizappId"));
            meta.setIsv(level.getString("isv"));
            meta.setLeaf(level.getBooleanValue("leaf"));
            String tip = null;
            // A level is rejected if its id or its number already exists.
            if (EarlyWarnReader.idExists(meta.getId()) || EarlyWarnMetaServicHelper.exists(meta.getNumber())) {
                tip = ResManager.loadKDString("业务预警对象已存在：", "EarlyWarnImportPlugin_2", BOS_EARLYWARN) + meta.getNumber();
            } else if (BusinessDataServiceHelper.loadSingle(meta.getBizappId(), "bos_devportal_bizapp") == null) {
                tip = ResManager.loadKDString("业务预警对象所属应用不存在：", "EarlyWarnImportPlugin_3", BOS_EARLYWARN) + meta.getBizappId();
            }
            if (tip != null) {
                getView().showTipNotification(tip);
                return null;
            }
            // Only accepted levels become available as parents for later ones.
            byId.put(meta.getId(), meta);
            metas.add(meta);
        }
        return metas;
    }

    public static FormShowParameter show(CloseCallBack callBack) {
        return showParameter(FORM_NUMBER, callBack);
    }
}
