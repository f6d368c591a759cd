/*
 * Shared base for dialogs that create a new print template. Subclasses supply the template number
 * through genTplNumber and call createPrintTemplate, which checks that the number is unused. It
 * then builds the template JSON either from a source template's data or from a default blank A4
 * page, and saves it as design metadata through tplService. The returned map gives the caller the
 * new template id.
 */
package kd.bos.print.business.designer.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractNewPrintTplPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener{

    protected static final String BTN_CANCEL = "btncancel";
    protected static final String BTN_OK = "btnok";
    protected static final String KEY_NUMBER = "number";
    protected static final String KEY_NAME = "name";
    protected static final String PRINT_METEDATA = "bos_print_meta";
    /**
     * Service used to persist the new template metadata; each plugin instance creates its own.
     */
    protected AbstractTplService tplService = new PrintTplService();

    /**
     * 注册监听
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Both buttons are routed to click, which subclasses implement.
        addClickListeners(new String[]{BTN_CANCEL, BTN_OK});
    }

    /**
     * 获取模板编码
     * @param number 原编码
     * @return 模板编码
     */
    abstract String genTplNumber(String number);

    /**
     * 生成套打模板
     * @param key 编码
     * @param name 名称
     * @param entityId 实体
     * @param sTpldata 标准模板数据
     * @return Map
     */
    protected Map createPrintTemplate(String key, ILocaleString name, String entityId, String formId, Map<String,Object> sTpldata) {

        Map result = new HashMap<>();

        //检查编码唯一
        QFilter[] qFilters = {new QFilter("number", "=", key)};
        // The check runs before any id is generated, so a duplicate number stops creation with a
        // business exception and nothing is written.
        boolean exists = QueryServiceHelper.exists(PRINT_METEDATA, qFilters);
        if (exists) {
            throw new KDBizException(ResManager.loadKDString("编码已存在，请重新输入。",
                    "AbstractNewPrintTplPlugin_0", "bos-print-business", new Object[0]));
        }

        // The business application id is taken from the form metadata of entityId and stored both
        // in the template JSON and in the metadata record.
        FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
        String bizAppId = formMeta.getBizappId();
        // One generated id serves as the template id, the master id and, for a blank template, the
        // paper id.
        String tplId =  DB.genStringId("t_svc_printmeta");
        long creator = RequestContext.get().getCurrUserId();
        long orgId = RequestContext.get().getOrgId();


        Map<String, Object> data = new HashMap<>(16);
        data.put("id", tplId);
        data.put("key", key);
        data.put("name", name);
        data.put("type", TplType.PrintTpl.toString());
        data.put("stplId", " ");
        data.put("entityId", entityId);
        data.put("formId", formId);
        data.put("bizappId", bizAppId);
        data.put("refDs", null);
        data.put("customDs", null);

        // When copying, the source paper map is reused and only its key and name are overwritten,
        // so the copy keeps the source size, margins and layout. Pages and data source settings
        // are carried over, and stplId points to the source template's id.
        if (sTpldata != null) {
            Map paper = (Map) sTpldata.get("paper");
            // 使用新的编码和名称
            paper.put("key", key);
            paper.put("name", name);
            data.put("paper", paper);
            data.put("pages", sTpldata.get("pages"));
            data.put("stplId", sTpldata.get("id"));
            Object refDs = sTpldata.get("refDs");
            // refDs and customDs keep the null set above when the source has none.
            if (refDs != null) {
                data.put("refDs", refDs);
            }
            Object customDs = sTpldata.get("customDs");
            if (customDs != null) {
                data.put("customDs", customDs);
            }
        } else {
            // Without source data, a blank portrait A4 page is built, 210 by 297, with margins of
            // 20 at top and bottom and 17 at left and right, plus one empty page list.
            Map<String,Object> paper = new HashMap<>();
            paper.put("id", tplId);
            paper.put("key", key);
            paper.put("name", name);
            paper.put("type", "Paper");
            paper.put("paperType", "A4");
            paper.put("width", 210);
            paper.put("height", 297);
            paper.put("paperDirection", "vertical");
            paper.put("economicType", "");
            paper.put("marginTop", 20);
            paper.put("marginBottom", 20);
            paper.put("marginLeft", 17);
            paper.put("marginRight", 17);
            paper.put("inteFormat", "zh_CN");
            paper.put("backgroundImg", "");

            data.put("paper", paper);
            List pages = new ArrayList();
            pages.add(Collections.EMPTY_LIST);
            data.put("pages", pages);
        }

        DesignMetadata dMetadata = new DesignMetadata();
        dMetadata.setId(tplId);
        dMetadata.setMasterid(tplId);
        dMetadata.setNumber(key);
        // For a blank template stplId is the single space set above.
        dMetadata.setStplId((String)data.get("stplId"));
        dMetadata.setName(name.getLocaleValue());
        dMetadata.setlName(name);
        dMetadata.setFormId(formId);
        dMetadata.setCreator(creator);
        dMetadata.setModifier(creator);
        dMetadata.setType("B");
        dMetadata.setBizappid(bizAppId);
        dMetadata.setCreatetime(new Date());
        dMetadata.setModifytime(new Date());
        dMetadata.setOrg(orgId);
        // The whole data map, including paper and pages, is serialized to JSON as the template
        // body.
        dMetadata.setData(SerializationUtils.toJsonString(data));
        dMetadata.setStatus("B");
        dMetadata.setEnable("1");
        dMetadata.setVersion("1");
        tplService.save(dMetadata);
        // Callers receive success, the new tplId and the fixed version flag B.
        result.put("success", Boolean.TRUE);
        result.put("tplId", tplId);
        result.put("printV", "B");
        return result;
    }

}
