/*
 * Backs a print-template designer form: on data binding it loads a template through one of two
 * template services, converts it to designer metadata and sends it, with its data sources and
 * first-use guide flags, to the client designer control through an "open" call. Three
 * JSON-serialized page-cache entries carry state between events: the per-language value map, the
 * current language, and a BaseInfo with data sources, plugins, template identity and
 * sample-template id. Button clicks and client custom events open modal sub-forms. Their close
 * callbacks, matched by action id, update the cached BaseInfo and send "updateDs" or "updateMeta"
 * to the control. Saving and previewing merge the control's content with the cached data sources
 * and plugins before handing it to the service.
 */
package kd.bos.print.business.designer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.PrintDesigner;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.metedata.service.PrintTplObj;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.service.UserGideService;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Holds no instance fields; state between events is kept only in the page cache.
 */
public class PrintDesignerPlugin extends AbstractFormPlugin {
    /**
     * Key of the designer control, used by getControl and as the target of each
     * invokeControlMethod call; changePLang also uses it to find the content in the posted data.
     */
    private static final String PRINT_DESIGNER = "printdesigner";
    private static final String BTN_SAVE = "save";
    private static final String BTN_PREVIEW = "preview";
    private static final String BTN_TPL = "template";
    private static final String BTN_HELPER = "helper";
    private static final String BTN_PLUGIN = "plugin";
    /**
     * Page-cache key for the JSON of the language-to-LocaleValue map, produced on load or by the
     * service on save, and handed back to the service on the next save.
     */
    private static final String CACHE_LANG_MAP = "localeValueMap";
    /**
     * Page-cache key for the JSON-serialized BaseInfo; customEvent also parses it directly, once
     * as a plain Map and once as a BaseInfo.
     */
    private static final String CACHE_BASE_INFO = "baseInfo";
    /**
     * Page-cache key for the language the designer currently shows; it is set from Lang.get() on
     * load and replaced by changePLang.
     */
    private static final String CACHE_CURRENT_LANG = "curLang";
    private static final String PROJECT_NAME = "bos-print-business";

    private static final Log log = LogFactory.getLog(PrintDesignerPlugin.class);
    /**
     * Both services are shared by all instances and chosen per use by getDesignService; switchSTpl
     * uses both directly: the library service for the sample and the print service for the current
     * template.
     */
    private static AbstractTplService tplService = new PrintTplService();
    private static AbstractTplService libraryTplService = new LibraryTplService();

    /**
     * Only the exact tplType value "PrintTplMetadata" selects the library service; any other
     * value, including null, selects the print service. It is evaluated on each call, so the
     * choice always follows the form's show parameter.
     */
    private AbstractTplService getDesignService(){
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String tplType = (String)showParameter.getCustomParam("tplType");
        if( "PrintTplMetadata".equals(tplType) ){
            return libraryTplService;
        }else{
            return tplService;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // click dispatches on these five keys.
        this.addClickListeners(new String[]{BTN_SAVE, BTN_PREVIEW, BTN_TPL, BTN_HELPER, BTN_PLUGIN});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Loads the template and fills the page cache; the later handlers depend on the cache
        // entries written here.
        loadDesignerMetadata();

        // 样例单据不能选择插件和应用模板
        if( getDesignService() instanceof LibraryTplService ){
            getView().setVisible(Boolean.FALSE, new String[]{BTN_PLUGIN, BTN_TPL});
        }
    }

    @Override
    public void click(EventObject evt) {
        // Only buttons are registered, so the source is cast to Button; a key that matches none of
        // the branches does nothing.
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();

        if (StringUtils.equals(key, BTN_SAVE)) {
            // 保存时，获取Designer控件的内容，更新模板
            savePrintMeta();
        } else if (StringUtils.equals(key, BTN_PREVIEW)) {
            // 预览打印时，从Designer获取内容
            preview();
        } else if (StringUtils.equals(key, BTN_PLUGIN)) {
            // 打开插件设置页面
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_plugins");
            CloseCallBack callBack = new CloseCallBack(this, "addPlugin");
            parameter.setCloseCallBack(callBack);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The plugin list comes from the cached BaseInfo, so the form opens on the current
            // unsaved edits; its result returns through the "addPlugin" callback.
            BaseInfo baseInfo = getCacheBaseInfo();
            List<Map> pluginList = baseInfo.getPluginList();
            parameter.getCustomParams().put("value", pluginList);
            getView().showForm(parameter);
        } else if (StringUtils.equals(key, BTN_TPL)) {
            // 打开应用模板页面
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_newtpl_guide");

            BaseInfo baseInfo = getCacheBaseInfo();

            // These values come from the BaseInfo cached on load; the guide form returns the
            // chosen sample-template id through the "switchSTpl" callback.
            Map param = new HashMap<>();
            param.put("formId", baseInfo.getFormId());
            param.put("entityId", baseInfo.getEntityId());
            param.put("tplId", baseInfo.getTplId());
            param.put("tplKey", baseInfo.getTplKey());
            param.put("tplName", baseInfo.getTplName());
            param.put("sTplId", baseInfo.getStpld());
            parameter.setCustomParams((param));

            CloseCallBack callBack = new CloseCallBack(this, "switchSTpl");
            parameter.setCloseCallBack(callBack);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("模板库", "PrintDesignerPlugin_0", PROJECT_NAME));

            getView().showForm(parameter);
        } else if (StringUtils.equals(key, BTN_HELPER)) {
            // 打开 帮助文档页面
            getView().openUrl("https://docs.example/knowledge/specialDetail/164785655732573952");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Dispatches on the action id given to each CloseCallBack; a null return means the modal
        // closed without data.
        String actionId = e.getActionId();
        if ("switchSTpl".equals(actionId)) {
            //切换样例单据
            Map returnData = (Map) e.getReturnData();
            if (returnData == null) {
                return;
            }
            // A blank id leaves the designer unchanged.
            String stplId = (String) returnData.get("stplId");
            if( StringUtils.isNotBlank(stplId) ){
                switchSTpl(stplId);
            }
        } else if ("addPlugin".equals(actionId) ) {
            //修改插件
            Map returnData = (Map) e.getReturnData();
            // addPlugin returns early itself when the data is null.
            addPlugin(returnData);
        } else if ("modifyRefDataSource".equals(actionId)) {
            //修改关联数据源
            List<Map> returnData = (List) e.getReturnData();
            // Null leaves the ref sources as they are, while an empty list still reaches
            // modifyRefDataSource and clears them.
            if( returnData == null ){
                return;
            }
            modifyRefDataSource(returnData);
        } else if ("modifyCustomDataSource".equals(actionId)) {
            //修改自定义数据源
            List<Map> returnData = (List) e.getReturnData();
            // Null never reaches the handler, so its clearing branch runs here only for an empty
            // list.
            if( returnData != null ){
                modifyCustomDataSource(returnData);
            }
        }
    }

    /**
     * 预览打印
     */
    private void preview() {
        // Uses the cached language rather than the session language, so a preview follows a
        // language chosen through changePLang.
        String curLang = this.getPageCache().get(CACHE_CURRENT_LANG);

        PrintDesigner designer = (PrintDesigner) this.getView().getControl(PRINT_DESIGNER);
        Map<String, Object> content = designer.getContent();

        BaseInfo baseInfo = getCacheBaseInfo();
        // The control's content lacks the data sources and plugins, which live in the cache, so
        // they are merged in before parsing; preview saves nothing.
        content.put("refDs", baseInfo.getRefDs());
        content.put("customDs", baseInfo.getCustomDs());
        content.put("plugins", baseInfo.getPlugins());

        // 获取打印元数据
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content,curLang);
        String previewUrl = getDesignService().getPreviewUrl(printMetadata, curLang);
        // 界面打开预览页面
        this.getView().openUrl(previewUrl);
    }

    /**
     * 获取Designer控件的内容并保存模板
     */
    private void savePrintMeta() {
        PrintDesigner designer = (PrintDesigner) this.getView().getControl(PRINT_DESIGNER);
        Map<String, Object> content = designer.getContent();
        savePrintMeta(content);
    }

    /**
     * 取回打印模板Map结构数据，更新模板
     */
    private boolean savePrintMeta(Map<String, Object> content) {
        // The id comes from the designer content. A template deleted after the page opened stops
        // the save with an error and a false return, which changePLang uses to keep the client's
        // unsaved content.
        String id = (String) content.get("id");
        boolean exists = QueryServiceHelper.exists(getDesignService().getMetedataKey(), id);
        if (!exists) {
            getView().showErrorNotification(ResManager.loadKDString("模板不存在，或已被删除。", "PrintDesignerPlugin_2", PROJECT_NAME));
            return false;
        }

        // 补充缓存的数据源、插件及样例单据信息
        BaseInfo baseInfo = getCacheBaseInfo();
        // Cached values replace whatever the content holds under these keys, so edits made in the
        // data-source, plugin and sample dialogs are saved together with the layout.
        content.put("refDs", baseInfo.getRefDs());
        content.put("customDs", baseInfo.getCustomDs());
        content.put("plugins", baseInfo.getPlugins());
        content.put("stplId", baseInfo.getStpld());

        // 更新模板
        updatePrintMeta(content);

        // Reached only when updatePrintMeta did not throw; exceptions propagate to the caller, and
        // changePLang catches them.
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PrintDesignerPlugin_3", PROJECT_NAME));
        return true;
    }

    /**
     * 更新打印模板
     *
     * @param content
     */
    private void updatePrintMeta(Map<String, Object> content) {
        // The service receives the cached language map and current language and returns a merged
        // map, which replaces the cache so the next save builds on it.
        String localValueStr = this.getPageCache().get(CACHE_LANG_MAP);
        String curLang = this.getPageCache().get(CACHE_CURRENT_LANG);

        PrintTplObj printTplObj = getDesignService().updatePrintMeta(content, localValueStr, curLang);
        Map<String, LocaleValue> newLocalValueMap = printTplObj.getLocaleValueMap();
        this.getPageCache().put(CACHE_LANG_MAP, SerializeUtils.toJsonString(newLocalValueMap));

        PrintMetadata printMetadata = printTplObj.getPrintMetadata();
        // The title label is refreshed from the saved name in the cached language, so a rename in
        // the designer shows after saving.
        Label label = (Label) this.getView().getControl("templatename");
        LocaleValue name = printMetadata.getName();
        label.setText((String) name.get(curLang));
    }

    /**
     * 将打印模板存储对象，转换成 Designer 控件需要的对象结构
     */
    private void loadDesignerMetadata() {
        // 1.获取打印模板
        Map<String, Object> returnData = new HashMap<>();
        PrintMetadata printMetadata = null;
        AbstractTplService designService = getDesignService();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The template id is the "id" show parameter; switchSTpl reads the same parameter.
        String tplId = (String) showParameter.getCustomParam("id");
        printMetadata = designService.getMetadata(tplId);

        // The initial language is the session language; it is cached below as the current
        // language.
        String curLang = Lang.get().toString();

        // 2.转换成设计器元数据
        DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata, curLang);
        returnData.put("Metadata", designerMetadata.getMetadata());

        // 3, 判断是否首次使用
        returnData.put("IsFirstVisit", !UserGideService.isFinishGuide("0"));
        returnData.put("IsFirstUseGrid", !UserGideService.isFinishGuide("1"));

        // 4.设置数据源
        BaseInfo baseInfo = new BaseInfo();
        // The ref and custom lists passed to loadDataSource below are read back from this BaseInfo
        // after these values are set.
        baseInfo.setRefDs(printMetadata.getRefDs());
        baseInfo.setCustomDs(printMetadata.getCustomDs());
        baseInfo.setPlugins(printMetadata.getPlugins());

        //4.1加载数据源
        String entityId = printMetadata.getEntityId();
        OpResult opResult = new OpResult();
        List dataSource = designService.loadDataSource(entityId, baseInfo.getRefList(), baseInfo.getCustomList(), opResult);
        // A failed load still opens the designer with the list that came back; the error messages
        // are joined with commas into one notification.
        if (!opResult.isSuccess()) {
            List<String> errMsg = opResult.getErrMsg();
            getView().showErrorNotification(StringUtils.join(errMsg.toArray(), ","));
        }
        returnData.put("Datasource", dataSource);

        Label label = (Label) this.getView().getControl("templatename");
        LocaleValue name = printMetadata.getName();
        // On load the label uses the name's getLocaleValue(), while updatePrintMeta selects the
        // name by the cached language.
        label.setText((String) name.getLocaleValue());

        // 调用设计器控件的前端方法
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // All data for the control travels in one map under the keys Metadata, IsFirstVisit,
        // IsFirstUseGrid and Datasource.
        proxy.invokeControlMethod(PRINT_DESIGNER, "open", new Object[]{returnData});

        this.getPageCache().put(CACHE_LANG_MAP, SerializeUtils.toJsonString(designerMetadata.getLocaleValueMap()));
        this.getPageCache().put(CACHE_CURRENT_LANG, curLang);

        // 关联数据源相关信息保存起来，打开子页面时使用
        baseInfo.setEntityId(printMetadata.getEntityId());
        baseInfo.setFormId(printMetadata.getFormId());
        baseInfo.setTplId(printMetadata.getId());
        baseInfo.setTplKey(printMetadata.getKey());
        baseInfo.setTplName(printMetadata.getName());
        String sTplId = printMetadata.getStplId();
        if( StringUtils.isNotBlank(sTplId) ){
            baseInfo.setStpld(sTplId);
        }
        cacheBaseInfo(baseInfo);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // The cached BaseInfo is read once before dispatch; the branches that open forms only read
        // it.
        String eventName = e.getEventName();
        BaseInfo cacheBaseInfo = getCacheBaseInfo();
        if ("openRefDsModal".equals(eventName)) {
            // 打开关联数据源设置页面
            Map p = new HashMap<>();
            // Here the cached BaseInfo JSON is read as a plain Map only to take its entityId.
            Map entityInfo = SerializeUtils.fromJsonString(this.getPageCache().get(CACHE_BASE_INFO), Map.class);
            Object entityId = entityInfo.get("entityId");
            p.put("EntityId", entityId);
            FormShowParameter parameter = new FormShowParameter();
            parameter.getCustomParams().put("mainentityId", entityId);
            // The context param is a list that holds a one-element list, which holds the map
            // carrying EntityId.
            parameter.getCustomParams().put("context", Collections.singletonList(Collections.singletonList(p)));
            parameter.getCustomParams().put("value", cacheBaseInfo.getRefDs());
            parameter.getCustomParams().put("openSourceType", "PrintNew");
            parameter.setFormId("ide_refqueryentity");
            CloseCallBack callBack = new CloseCallBack(this, "modifyRefDataSource");
            parameter.setCloseCallBack(callBack);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("关联数据源", "PrintDesignerPlugin_4", PROJECT_NAME));
            getView().showForm(parameter);
        } else if ("openCustomDsModal".equals(eventName)) {
            // 打开自定义数据源设置页面
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_custom_ds");
            // The form is offered the form id, then the system source key, then each ref source's
            // number in cached order.
            List<String> dsList = new ArrayList<>(10);
            String formId = cacheBaseInfo.getFormId();
            dsList.add(formId);
            dsList.add("$DsKey=[System]");
            List<Map> refList = cacheBaseInfo.getRefList();
            for (Map ds : refList) {
                String refKey = (String) ds.get("number");
                dsList.add(refKey);
            }
            parameter.getCustomParams().put("dsList", dsList);
            parameter.getCustomParams().put("data", cacheBaseInfo.getCustomDs());
            CloseCallBack callBack = new CloseCallBack(this, "modifyCustomDataSource");
            parameter.setCloseCallBack(callBack);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("自定义数据源", "PrintDesignerPlugin_5", PROJECT_NAME));

            getView().showForm(parameter);
        } else if ("changePLang".equals(eventName)) {
            // Designer请求切换Locale
            String args = e.getEventArgs();
            // The args are JSON with a language and, optionally, postData: a list whose first
            // element maps the control key to the unsaved designer content.
            Map<String, Object> data = (Map<String, Object>) SerializeUtils.fromJsonString(args, Map.class);
            String curLang = (String) data.get("language");
            Map<String, Object> content = null;

            // 保存标识，用来判断是否重新加载模板
            boolean flag = true;
            Object postDataObj = data.get("postData");
            if (postDataObj != null) {
                // 提交了设计内容时，先保存模板
                List<Map<String, Map>> postData = (List<Map<String, Map>>) postDataObj;
                content = postData.get(0).get(PRINT_DESIGNER);

                try {
                    // A false return (template missing) and an exception both keep the posted
                    // content and the old language.
                    flag = savePrintMeta(content);
                } catch (Exception ex) {
                    getView().showErrorNotification(ex.getMessage());
                    flag = false;
                }
            }
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            Map param = new HashMap<>();
            // 保存模板更新相关信息，后返回给前端控件
            if (flag) {
                // The saved template is converted in the requested language so its text in that
                // language appears; only pages and paper go to the control.
                BaseInfo baseInfo = SerializeUtils.fromJsonString(this.getPageCache().get(CACHE_BASE_INFO), BaseInfo.class);
                String tplId = baseInfo.getTplId();
                PrintMetadata printMetadata = getDesignService().getMetadata(tplId);
                DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata, curLang);
                param.put("pages", designerMetadata.getMetadata().get("pages"));
                param.put("paper", designerMetadata.getMetadata().get("paper"));
            } else {
                // Example: switching from A to B fails to save, so curLang goes back to A, the
                // posted pages are returned, paper's language is set to A, and A is cached again
                // below.
                curLang = this.getPageCache().get(CACHE_CURRENT_LANG);
                param.put("pages", content.get("pages"));
                Map<String, Object> paper = (Map<String, Object>) content.get("paper");
                paper.put("language", curLang);
                param.put("paper", paper);
            }

            proxy.invokeControlMethod(PRINT_DESIGNER, "updateMeta", new Object[]{param});
            this.getPageCache().put(CACHE_CURRENT_LANG, curLang);
        } else if ("prtUserGuide".equals(eventName)) {
            // 完成用户指引
            UserGideService.finishGuide("0");
        } else if ("prtGridUserGride".equals(eventName)) {
            // 完成表格用户指引
            UserGideService.finishGuide("1");
        }
    }

    /**
     * 加载样例单据，主要使用选择的样例单据模板
     */
    private void switchSTpl(String stplId) {
        // Builds a template from the sample's paper and pages plus the current template's other
        // stored data, keeps the current key and name, and shows it without saving. Only the
        // sample id is cached, so a later save writes it as stplId.
        String curLang = this.getPageCache().get(CACHE_CURRENT_LANG);

        // 找到样例单据元数据
        LibraryDesignMetadata libraryDMeta = (LibraryDesignMetadata) libraryTplService.getDesignMeta(stplId);
        String dataTag = libraryDMeta.getData();
        Map metaMap = SerializeUtils.fromJsonString(dataTag, Map.class);
        Map paper = (Map) metaMap.get("paper");
        Object pages = metaMap.get("pages");

        // 找到当前单据元数据信息
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String tplId = (String) showParameter.getCustomParam("id");
        DesignMetadata designMeta = (DesignMetadata) tplService.getDesignMeta(tplId);
        dataTag = designMeta.getData();
        metaMap = SerializeUtils.fromJsonString(dataTag, Map.class);

        // 给样例单据的 paper 赋值
        BaseInfo baseInfo = getCacheBaseInfo();
        // The sample's paper takes the current template's number as key and the cached name, so
        // the designer keeps the current template's identity.
        paper.put("key", designMeta.getNumber());
        paper.put("name", baseInfo.getTplName());
        metaMap.put("paper", paper);
        metaMap.put("pages", pages);
        metaMap.put("stplId", stplId);
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(metaMap);

        // 格式转换
        DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata, curLang);

        // 缓存样例单据id
        baseInfo.setStpld(stplId);
        cacheBaseInfo(baseInfo);

        // 重新加载缓存
        this.getPageCache().put(CACHE_LANG_MAP, SerializeUtils.toJsonString(designerMetadata.getLocaleValueMap()));
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);

        // 更新元数据
        Map param = new HashMap<>();
        param.put("paper", designerMetadata.getMetadata().get("paper"));
        param.put("pages", designerMetadata.getMetadata().get("pages"));

        proxy.invokeControlMethod(PRINT_DESIGNER, "updateMeta", new Object[]{param});
    }

    /**
     * 在插件设置页面，设置插件调用的类
     * @param returnData : 插件数据
     */
    private void addPlugin(Map returnData) {
        BaseInfo baseInfo = getCacheBaseInfo();
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        if (returnData == null) {
            return;
        }

        // The value is stored as a JSON string in BaseInfo and reaches the template only on the
        // next save or preview; the designer control is not updated.
        Object value = returnData.get("value");
        baseInfo.setPlugins(SerializeUtils.toJsonString(value));
        cacheBaseInfo(baseInfo);
    }

    /**
     * 返回自定义表达式数据重新设置到Designer
     * @param returnData : 传递到 Designer 用来展示的自定义数据
     */
    private void modifyCustomDataSource(List<Map> returnData) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        if (returnData == null || returnData.isEmpty()) {
            // 清空自定义数据
            Map dsParam = new EnumMap<>(DsType.class);
            dsParam.put(DsType.Custom, Collections.EMPTY_LIST);
            proxy.invokeControlMethod(PRINT_DESIGNER, "updateDs", new Object[]{dsParam});

            // 缓存数据清除
            BaseInfo cacheBaseInfo = getCacheBaseInfo();
            // With null cached, a later save or preview puts null under customDs.
            cacheBaseInfo.setCustomDs(null);
            cacheBaseInfo(cacheBaseInfo);
        } else {
            // 传递自定义数据源到Designer控件
            List customDsList = PrintDataSourceUtil.buildCustomDataSource(returnData);
            Map dsParam = new EnumMap<>(DsType.class);
            dsParam.put(DsType.Custom, customDsList);
            proxy.invokeControlMethod(PRINT_DESIGNER, "updateDs", new Object[]{dsParam});

            // 更新缓存数据
            BaseInfo cacheBaseInfo = getCacheBaseInfo();
            cacheBaseInfo.setCustomDs(SerializeUtils.toJsonString(returnData));
            cacheBaseInfo(cacheBaseInfo);
        }
    }

    /**
     * 设置关联数据，传到 Designer 中，同时更新缓存数据
     * @param returnData ： 关联数据源设置页面返回的数据
     */
    private void modifyRefDataSource(List<Map> returnData) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        String curLang = this.getPageCache().get(CACHE_CURRENT_LANG);

        // An empty result clears the ref sources: the cache gets an empty JSON list and the
        // control an empty Ref list.
        List<Map> refDsList = Collections.EMPTY_LIST;
        if (returnData != null && !returnData.isEmpty()) {
            Map map = returnData.get(0);
            String value = (String) map.get("value");
            // The form returns one row whose value is a JSON list of ref sources.
            refDsList = (List<Map>) SerializeUtils.fromJsonString(value, List.class);
        }

        // 给关联数据源添加 entityId
        List<Map> list = new ArrayList<>();
        for (Map ds : refDsList) {
            String formId = (String) ds.get("number");
            // Each source's number is looked up as an entity id, and entityId and formId are
            // written into the same map, so the cached JSON includes them too.
            String entityId = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
            ds.put("entityId", entityId);
            ds.put("formId", formId);

            List<Map> refDs = PrintDataSourceUtil.buildRefDataSource(entityId);

            // The alias maps language codes to text; the root node, the first element of the built
            // tree, is renamed to the alias for the cached language.
            Map<String, String> aliasMap = (Map<String, String>) ds.get("alias");
            // 根节点名称设为当前语言的别名
            refDs.get(0).put("Name", aliasMap.get(curLang));

            // 将所有关联数据源放到一个List里
            list.addAll(refDs);
        }

        // 缓存数据源
        BaseInfo cacheBaseInfo = getCacheBaseInfo();
        cacheBaseInfo.setRefDs(SerializeUtils.toJsonString(refDsList));
        cacheBaseInfo(cacheBaseInfo);

        // 传递到 Designer 中
        Map dsParam = new EnumMap<>(DsType.class);
        dsParam.put(DsType.Ref, list);
        proxy.invokeControlMethod(PRINT_DESIGNER, "updateDs", new Object[]{dsParam});
    }

    /**
     * 缓存界面信息，如关联的实体、表单及关联数据源列表
     */
    private void cacheBaseInfo(BaseInfo baseInfo) {
        // Replaces the whole entry. Callers fetch, modify and write back, so a change not followed
        // by this call is lost.
        this.getPageCache().put(CACHE_BASE_INFO, SerializeUtils.toJsonString(baseInfo));
    }

    /**
     * 获取缓存的界面信息
     */
    private BaseInfo getCacheBaseInfo() {
        // Each call returns a newly deserialized copy; changing it has no effect until it is
        // passed to cacheBaseInfo.
        return SerializeUtils.fromJsonString(this.getPageCache().get(CACHE_BASE_INFO), BaseInfo.class);
    }

}
