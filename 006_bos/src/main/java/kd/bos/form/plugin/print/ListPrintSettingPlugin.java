/*
 * Dialog opened over a list view that lets the user pick a list-type print template and preview
 * the list's current page as a PDF. afterCreateNewData sets the optional message label and fills
 * the template combo from getTemplates. Confirm checks that the chosen template id resolves to a
 * form number, then preview reads the parent list's current page rows and wraps them in a
 * ListDataProvider via createListDataProvider. It then puts that provider in a PrintJob, obtains a
 * PDF URL from PrintServiceHelper and opens it. The parent page is reached through its page id,
 * fetched without plugins, and must be a list view, since preview casts it to AbstractListView and
 * its controller to ListController.
 */
package kd.bos.form.plugin.print;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.print.validation.FieldScanner;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.dataprovider.ListDataProvider;

public class ListPrintSettingPlugin extends AbstractFormPlugin implements ClickListener {
    private static final String SELECT_TEMPLATE = "selecttemplate";

    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[]{"btnconfilm", "btncancel"});
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The label text is set even when null; a null text hides both the image and the label.
        String text = (String)this.getView().getFormShowParameter().getCustomParam("text");
        Label label = (Label)this.getControl("labelap");
        label.setText(text);
        if (text != null) {
            this.getView().setVisible(true, new String[]{"imageap"});
        } else {
            this.getView().setVisible(false, new String[]{"imageap"});
            this.getView().setVisible(false, new String[]{"labelap"});
        }

        this.initTemplateCombo();
    }

    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button)evt.getSource();
        if ("btnconfilm".equals(btn.getKey())) {
            // The template id is resolved to its form number; a blank number means nothing valid
            // was chosen, so a tip is shown and the method returns before closing the dialog.
            String templateId = (String)this.getModel().getValue("selecttemplate");
            String templateFormId = MetadataDao.getNumberById(templateId);
            if (StringUtils.isNotBlank(templateFormId)) {
                this.preview(templateId);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择打印模板.", "PrintSelectTemplatePlugin_1", "bos-form-business", new Object[0]));
                return;
            }
        }

        // The dialog closes after every click, except a confirm that only showed the tip.
        this.getView().close();
    }

    private void initTemplateCombo() {
        String formId = (String)this.getView().getFormShowParameter().getCustomParam("formid");
        // The parent list view is fetched without plugins, by the parent page id of this dialog.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        formId = parentView.getFormShowParameter().getFormConfig().getListFormId();
        // Templates are looked up by the entity type id that getEntityTypeId derives from the
        // parent view.
        formId = this.getEntityTypeId(parentView);
        Map<String, String> templates = this.getTemplates(formId);
        // With no matching templates the combo keeps whatever items it already had.
        if (!templates.isEmpty()) {
            ComboEdit defaultCombo = (ComboEdit)this.getView().getControl("selecttemplate");
            List<ComboItem> comboItems = new ArrayList<>(10);
            Iterator<Map.Entry<String, String>> templateIterator = templates.entrySet().iterator();

            while(templateIterator.hasNext()) {
                Map.Entry<String, String> entry = templateIterator.next();
                ComboItem item = new ComboItem();
                item.setValue(entry.getKey());
                item.setCaption(new LocaleString(entry.getValue()));
                comboItems.add(item);
            }

            defaultCombo.setComboItems(comboItems);
        }

    }

    private Map<String, String> getTemplates(String formId) {
        // The form number is turned into a metadata id to read the form's entity id, which print
        // models are bound to through basedatafield.
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readMeta(id, MetaCategory.Form);
        String entityId = formMeta.getEntityId();
        // LinkedHashMap keeps the "name asc" order of the query, so the combo lists templates by
        // name; keys are template pk ids, values their localized names.
        Map<String, String> templateMap = new LinkedHashMap<>(3);
        QFilter filter = new QFilter("modeltype", "=", "PrintModel");
        QFilter filter1 = new QFilter("basedatafield", "=", entityId);
        QFilter[] filters = new QFilter[]{filter, filter1};
        String orderBy = "name asc";
        DynamicObject[] formmetaMap = BusinessDataServiceHelper.load("bos_formmeta", "id, number, name", filters, orderBy);
        if (formmetaMap.length > 0) {
            for(int i = 0; i < formmetaMap.length; ++i) {
                DynamicObject dynamicObject = formmetaMap[i];
                Object pkid = dynamicObject.getPkValue();
                // One extra query runs per print model to read its management record; models
                // without such a record are skipped.
                DynamicObject printTplInfo = BusinessDataServiceHelper.loadSingle("bas_manageprinttpl", "number, name, enable, templatetype", new QFilter[]{new QFilter("PRINTTPLID", "=", pkid)});
                String name = dynamicObject.getLocaleString("name").getLocaleValue();
                if (printTplInfo != null) {
                    Object type = printTplInfo.get("templatetype");
                    // A template is kept only when its enable value is "1" or empty and its
                    // templatetype equals "list", ignoring case.
                    if ((printTplInfo.get("enable").equals("1") || printTplInfo.get("enable").equals("")) && StringUtils.isNotBlank(type) && type.toString().equalsIgnoreCase("list")) {
                        templateMap.put(pkid.toString(), name);
                    }
                }
            }
        }

        return templateMap;
    }

    private void preview(String templateId) {
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        AbstractListView abstractListView = (AbstractListView)parentView;
        AbstractGrid.GridState state = abstractListView.getGridState();
        ListController listController = (ListController)parentView.getService(IFormController.class);
        // Page indexes are 1-based: on page 3 with 20 rows per page, startIndex is 40 and endIndex
        // is 60.
        int startIndex = (state.getCurrentPageIndex() - 1) * state.getPageRows();
        int endIndex = startIndex + state.getPageRows();
        DynamicObjectCollection rowObjectCollection = listController.getData(startIndex, endIndex);
        // An empty page only shows a message, and no print job is built.
        if (rowObjectCollection == null || rowObjectCollection.isEmpty() == true) {
            this.getView().showMessage("没有需要打印的数据.");
            return;
        }

        String formId = this.getEntityTypeId(parentView);
        IPrintDataProvider provider = this.createListDataProvider(parentPageId, formId, templateId, rowObjectCollection);
        List<PrintJob> mjobs = new ArrayList<>();
        // The job is tied to this dialog's page id and to the parent view's entity id.
        PrintJob jb = new PrintJob(this.getView().getPageId(), parentView.getEntityId());
        jb.setTemplateId(templateId);
        jb.setName("test");
        jb.setDataProvider(provider);
        mjobs.add(jb);
        // The PDF URL is produced from the job list, here holding the single job.
        String pdfUrl = PrintServiceHelper.createPdfUrl(mjobs);
        FormShowParameter parm = this.buildParameter(pdfUrl);
        IFormView mainView = this.getView().getMainView();
        // Without a main view the PDF URL is opened directly; otherwise a preview form is shown
        // through the parent view and the form actions are sent to the parent so that it receives
        // them.
        if (mainView == null) {
            this.getView().openUrl(pdfUrl);
        } else {
            this.getView().getParentView().showForm(parm);
            this.getView().sendFormAction(this.getView().getParentView());
        }

        this.getView().close();
    }

    private FormShowParameter buildParameter(String pdfUrl) {
        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        // The preview opens in a new main tab, with a "reservedSpace" open-style parameter set to
        // "true" and the PDF URL passed as "src".
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, String> reservedSpace = new HashMap<>();
        reservedSpace.put("reservedSpace", "true");
        para.getOpenStyle().setCustParam(reservedSpace);
        para.setCustomParam("src", pdfUrl);
        return para;
    }

    /**
     * Starts from the entity type id in the view's form config. If this dialog is a mobile view,
     * the passed view's show parameter is cast to MobileBillShowParameter and its form config is
     * used; otherwise a list view supplies its own entity type id.
     */
    protected String getEntityTypeId(IFormView view) {
        String entityTypeId = view.getFormShowParameter().getFormConfig().getEntityTypeId();
        MobileBillShowParameter mo;
        if (this.getView() instanceof IMobileView) {
            mo = (MobileBillShowParameter)view.getFormShowParameter();
            entityTypeId = mo.getFormConfig().getEntityTypeId();
        } else if (view instanceof IListView) {
            entityTypeId = ((ListView)view).getEntityTypeId();
        }

        return entityTypeId;
    }

    public IPrintDataProvider createListDataProvider(String pageId, String formId, String templateId, DynamicObjectCollection dataEntities) {
        // The template id is read as print metadata, whose root element holds the plugins and the
        // format setting used below.
        PrintMetadata printMeta = (PrintMetadata)MetadataDao.readMeta(templateId, MetaCategory.Form);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        IPrintDataProvider provider = null;
        List<Map<String, Object>> pluginMap = new ArrayList<>();
        Iterator<Plugin> pluginIterator = printMeta.getRootAp().getPlugins().iterator();

        // Only enabled plugins are passed on, each as a map of its type and class name.
        while(pluginIterator.hasNext()) {
            Plugin p = pluginIterator.next();
            if (p.isEnabled()) {
                Map<String, Object> mp = new HashMap<>(1);
                mp.put("type", p.getType());
                mp.put("className", p.getClassName());
                pluginMap.add(mp);
            }
        }

        PrintServicePluginProxy proxy = null;
        Map<String, Set<String>> customFields = null;
        printMeta.getDynamicObjectTypes();
        // The proxy and the scan for custom fields happen only when at least one plugin is
        // enabled; otherwise both reach the provider as null.
        if (!pluginMap.isEmpty()) {
            proxy = new PrintServicePluginProxy(pluginMap);
            FieldScanner fieldScanner = new FieldScanner(printMeta);
            customFields = fieldScanner.scanCustomFields();
        }

        provider = new ListDataProvider(pageId, entityType, customFields, proxy);
        ((ListDataProvider)provider).setDataEntities(dataEntities);
        // The format setting is JSON whose "id" string is parsed to a long, e.g. {"id":"123"}
        // gives 123; without a setting the id stays 0.
        String inteValue = printMeta.getRootAp().getInteFormat();
        Long pkid = 0L;
        if (inteValue != null) {
            Map<String, Object> inteFormat = SerializationUtils.fromJsonString(inteValue, Map.class);
            pkid = Long.valueOf((String)inteFormat.get("id"));
            ((ListDataProvider)provider).setInteFormatId(pkid);
        } else {
            ((ListDataProvider)provider).setInteFormatId(pkid);
        }

        return provider;
    }
}
