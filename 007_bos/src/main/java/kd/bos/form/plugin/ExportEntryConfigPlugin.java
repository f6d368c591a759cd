/*
 * Exports the rows of an entry grid on another open page to a spreadsheet file on a background
 * thread, while this dialog shows progress and then starts the download. afterCreateNewData reads
 * the entry key, page id and setting key from the custom parameters, stores the row count in the
 * page cache and submits the export task. The task reads the grid in pages of 1000 rows, turns
 * each cell into display text according to its property or control type, and writes lines through
 * ListExporter. It stores the exported count, then either the file url or an error flag, in the
 * page cache, which onProgress polls to update the bar and to download and close. beforeClosed,
 * confirmCallBack and close share the CLOSE_CONFIRM cache value, so a close by the user asks first
 * while a close after the export finishes goes through.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextBasedataEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ListExporter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;

/**
 * Form plugin for the export dialog; it is its own progress listener, so the bar's polling reaches
 * onProgress.
 */
public class ExportEntryConfigPlugin extends AbstractFormPlugin implements ProgresssListener {
    private Log log = LogFactory.getLog(this.getClass().getName());

    private static final String PROGRESS_BAR = "progressbarap";
    
    /**
     * Custom parameter keys read from the FormShowParameter that opened this dialog.
     */
    private static final String PARAM_ENTRYKEY = "entrykey";
    private static final String PARAM_PAGEID = "pageid";
    private static final String PARAM_SETTING = "settingkey";

    private static final String FLEX_PROGRESS = "exportpanel";
    private static final String FLEX_OPERATEPANEL = "operatepanel";
    private static final String LABEL_ROWCOUNT = "rowcount";
    private static final String LABEL_PROGRESS_TOTAL = "total";
    private static final String LABEL_PROGRESS_EXPORTED = "complete";
    /**
     * Page cache keys written by the background task and read by onProgress.
     */
    private static final String CACHE_TOTAL = "total";
    private static final String CACHE_EXPORTED = "exported";
    private static final String CACHE_URL ="url";
    private static final String CACHE_ERROR ="error";
    /**
     * Keys inside the map returned by EntryData.getData(): the row lists and the field-to-column
     * index.
     */
    private static final String DATA_ROWS = "rows";
    private static final String DATA_INDEX = "dataindex";
    
    /**
     * CLOSE_CONFIRM holds "Comfirming" while the close confirmation is open and COMFIRMED once
     * closing is allowed.
     */
    private static final String COMFIRMED = "Comfirmed";
    private static final String CLOSE_CONFIRM = "CLOSE_CONFIRM";
    
    private static final String BOS_EXPORT = "bos-export";

    /**
     * Static, so every instance of this plugin submits to the same pool, created with size 3.
     */
    protected static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ExportEntryThreadPool", 3);
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar progressbar = this.getControl(PROGRESS_BAR);
        // Without this registration onProgress would never be called while the bar runs.
        progressbar.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView currView = this.getView();
        FormShowParameter showParameter = currView.getFormShowParameter();
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        String pageid = (String) showParameter.getCustomParam(PARAM_PAGEID);
        // Both parameters are needed; if either is blank the bar is not started and no cache
        // entries are written.
        if(StringUtils.isBlank(entryKey) || StringUtils.isBlank(pageid))
            return;

        // The page that owns the entry grid, found by the page id passed in.
        IFormView view = currView.getView(pageid);   
        ProgressBar progressbar = this.getControl(PROGRESS_BAR);
        progressbar.start();

        // Must run before startExport, because onProgress parses CACHE_TOTAL and CACHE_EXPORTED
        // and needs both to be present.
        this.setTotal(view,entryKey);
        
        this.startExport(currView);
    }

    private void setTotal(IFormView view, String entryKey){
        String total = String.valueOf(getTotal(view,entryKey));
        Label progressTotal = this.getControl(LABEL_PROGRESS_TOTAL);
        progressTotal.setText(total);
        // saveChanges persists the values so the background task and later poll requests read the
        // same counters.
        getPageCache().put(CACHE_TOTAL, total);
        getPageCache().put(CACHE_EXPORTED, "0");
        getPageCache().saveChanges();
    }

    private int getTotal(IFormView view, String entryKey){
        return view.getModel().getEntryRowCount(entryKey);
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Recomputes progress from the cache on each poll; the background task is the only writer
        // of the exported count.
        int total = Integer.parseInt(getPageCache().get(CACHE_TOTAL));
        int exported = Integer.parseInt(getPageCache().get(CACHE_EXPORTED));

        Label totalexport = this.getControl(LABEL_PROGRESS_EXPORTED);
        totalexport.setText(String.valueOf(exported));

        // Example: total 2500 and exported 1000 gives 40; the cap of 99 keeps the bar below 100
        // until the url or error branch closes the view. With total 0, 0/0.0 is NaN and the int
        // cast gives 0.
        evt.setProgress((int) Math.min(99.0, exported / (double) total * 100));

        // The error flag is checked before the url, so a failed export closes with a notification
        // and never downloads.
        if(StringUtils.isNotBlank(getPageCache().get(CACHE_ERROR))){
            this.getView().showErrorNotification(ResManager.loadKDString("引出异常，请查日志分析","ExportEntryConfigPlugin_2",BOS_EXPORT ));
            getPageCache().put(CLOSE_CONFIRM, COMFIRMED);
            this.getView().close();
            return;
        }

        String url = getPageCache().get(CACHE_URL);
        if(StringUtils.isNotBlank(url)){
            this.getView().download(UrlService.getAttachmentFullUrl(url));
            this.getView().sendFormAction(this.getView());
            // Marking the close as confirmed first lets beforeClosed pass this close without
            // asking.
            getPageCache().put(CLOSE_CONFIRM, COMFIRMED);
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Any close not marked COMFIRMED is cancelled and replaced by a confirmation box whose
        // answer arrives in confirmCallBack.
        if(!COMFIRMED.equals(getPageCache().get(CLOSE_CONFIRM)))
        {
            getPageCache().put(CLOSE_CONFIRM, "Comfirming");
            this.getView().showConfirm(
                ResManager.loadKDString("正在执行引出数据，关闭将终止引出数据，您确认关闭吗？","ExportEntryConfigPlugin_0",BOS_EXPORT ),
                MessageBoxOptions.OKCancel, 
                new ConfirmCallBackListener("CLOSE_CONFIRMED", this));
            e.setCancel(true);
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        super.confirmCallBack(messageboxclosedevent);
        // Only a Yes result marks the close as confirmed and closes; otherwise the value stays
        // "Comfirming" and the dialog stays open.
        if(messageboxclosedevent.getResult() == MessageBoxResult.Yes){
            getPageCache().put(CLOSE_CONFIRM, COMFIRMED);
            close();
        }
    }
    
    private void close() {
        // Closes unless a confirmation is pending; the caller in confirmCallBack has already set
        // COMFIRMED, so that path always closes.
        if(!"Comfirming".equals(this.getPageCache().get(CLOSE_CONFIRM))){
            getPageCache().put(CLOSE_CONFIRM, COMFIRMED);
            this.getView().close();
        }
    }

    /**
     * 执行引出过程
     */
    private void startExport(IFormView currView) {
        FormShowParameter showParameter = currView.getFormShowParameter();
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        String pageid = (String) showParameter.getCustomParam(PARAM_PAGEID);
        String settingkey = (String) showParameter.getCustomParam(PARAM_SETTING);
        try {
            // The view is taken without plugins, and both it and the captions are prepared on the
            // request thread before the task is submitted.
            IFormView view = currView.getViewNoPlugin(pageid);   
            Map<String, KeyValue> captions = prepareCaptions(view, view.getModel(), entryKey, settingkey);
            // The count is read again from the model here instead of from the page cache.
            final int total = getTotal(view, entryKey);

            //提交多线程引出
            threadPool.submit(new Callable<Object>(){
                @Override
                public Object call(){
                    try {
                    EntryGrid grid = view.getControl(entryKey);
                    ListExporter exporter = new ListExporter(getEntryName(entryKey,view.getModel()), new ArrayList(captions.values()));
                    int pageRows = 1000;
                    // Pages are rounded up: 2500 rows gives 2 + 1 = 3 pages; 0 rows gives 0 pages,
                    // so the loop is skipped and flush still runs.
                    int pages = total / pageRows + (total % pageRows == 0 ? 0 : 1);
    
                    // One-element arrays act as mutable counters shared across exportEntry calls:
                    // the spreadsheet row starts at 1 and progress holds {exported, total}.
                    int[] excelRowIndexs = new int[]{1};
                    int[] progress = new int[]{0,total};
    
                    for (int i = 1; i <= pages; i++) {
                        // Requests rows from (i-1)*1000 up to min(i*1000, total); for 2500 rows
                        // page 3 covers 2000 to 2500.
                        EntryData entrydata = grid.getEntryData(total, (i - 1) * pageRows, Math.min(i * pageRows, total), pages, pageRows,
                            i, true);
                        exportEntry(view,grid,exporter,entrydata,captions,excelRowIndexs,progress);
                    }
    
                    // The file name ends in month and day as two digits each, so the fifth day of
                    // the third month gives "0305".
                    LocalDate now = LocalDate.now();
                    String url = "";
                    String entryName = getEntryName(entryKey,view.getModel());
                    // getEntryName falls back to the entry key, so the generic localized prefix is
                    // used only when that key is blank.
                    if(StringUtils.isBlank(entryName)){
                        url = exporter.flush(view.getModel().getDataEntityType(), ResManager.loadKDString("引出分录数据_","ExportEntryConfigPlugin_1",BOS_EXPORT ) + String.format("%02d%02d", now.getMonthValue(), now.getDayOfMonth()));
                    } else {
                        url = exporter.flush(view.getModel().getDataEntityType(), entryName + String.format("_%02d%02d", now.getMonthValue(), now.getDayOfMonth()));
                    }

                    getPageCache().put(CACHE_URL, url);
                    getPageCache().saveChanges();
                    } catch (Exception e) {
                        log.error(e);
                        getPageCache().put(CACHE_ERROR, "true");
                        getPageCache().saveChanges();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Covers setup failures such as reading the user setting; the raw exception is
            // rethrown only when the stack trace system parameter is on, otherwise a localized
            // business exception.
            this.log.error(e);
            if (SystemParamServiceHelper.isShowStackTrace())
                throw new RuntimeException(e);
            throw new KDBizException(ResManager.loadKDString("引出异常，请查日志分析","ExportEntryConfigPlugin_2",BOS_EXPORT ));
        }
    }

    private String getEntryName(String entryKey, IDataModel dataModel) {
        // Uses the entry's display name when it is present and not blank, else the entry key
        // itself.
        LocaleString caption = dataModel.getProperty(entryKey).getDisplayName();
        return caption != null && StringUtils.isNotBlank(caption.toString()) ? caption.toString() : entryKey;
    }

    /**
     * 按页引出一页数据，并刷新progress
     * @param grid
     * @param exporter
     * @param entrydata
     * @param captions
     * @param excelRowIndexs
     * @param progress
     */
    @SuppressWarnings("unchecked")
    private void exportEntry(IFormView view,EntryGrid grid, ListExporter exporter, EntryData entrydata,
            Map<String, KeyValue> captions, int[] excelRowIndexs, int[] progress) {

        // One buffer is reused for every row and cleared after each line is written.
        List<Object> rowdata = new ArrayList<>();
        List<Object> rows = (List<Object>) entrydata.getData().get(DATA_ROWS);
        // dataindex maps a field name to its column position inside each row list.
        Map<String, Integer> dataindex = (Map<String, Integer>) entrydata.getData().get(DATA_INDEX);
        Map<String, Object> fmtinfo = entrydata.getFmtInfo();
        for (int i = 0; i < rows.size(); i++) {
            List<Object> row = (List<Object>) rows.get(i);
            // captions is a LinkedHashMap, so the user's column order from prepareCaptions is also
            // the cell order of each line.
            for (String fieldname : captions.keySet()) {
                IDataEntityProperty prop = view.getModel().getProperty(fieldname);
                // Attachment, picture and non-exportable fields still produce a null cell so the
                // later columns stay aligned with the header.
                if(prop instanceof AttachmentProp 
                    || prop instanceof PictureProp
                    || prop instanceof IFieldHandle && !((IFieldHandle) prop).isExportable()){
                    rowdata.add(null);
                } else {
                    Integer index = dataindex.get(fieldname);
                    Object val = row.get(index);
                    // Blank values skip all conversion and are written unchanged.
                    if (StringUtils.isNotBlank(val)) {
                        if (prop instanceof BooleanProp) {
                            val = Boolean.TRUE.equals(val) ? ResManager.loadKDString("是","ExportEntryConfigPlugin_3",BOS_EXPORT ) : ResManager.loadKDString("否","ExportEntryConfigPlugin_4",BOS_EXPORT );// 若是布尔型，将值转换为“是”或“否”
                        } else if (prop instanceof ComboProp) {
                            // Combo values may hold several comma-separated keys; names are
                            // collected in combo item order and joined with a space, so "B,A" with
                            // items A then B gives "nameA nameB". With no combo items the raw
                            // value stays.
                            List<String>  values = Arrays.asList(val.toString().split(","));
                            List<ValueMapItem> items = ((ComboProp) prop).getComboItems();// 若是下拉型，将值转换为显示名
                            if (items != null && !items.isEmpty()) {
                                List<String> vals = new ArrayList<>();
                                for (ValueMapItem item : items) {
                                    if(values.contains(item.getValue())){
                                        vals.add(StringUtils.isNotBlank(item.getName()) ? item.getName().toString() : "");
                                    }
                                }
                                val = String.join(" ", vals);
                            }
                        } else if(prop instanceof MulBasedataProp){
                        	val = getDisplayNameFromBasedata(grid,prop,val);
                        } else if (prop instanceof FlexProp) {
                            List<String> valStrs = new ArrayList<>();
                            for (Object obj : (List<Object>) val) {
                                String alias = (String) ((Map<String,Object>) obj).get("alias");
                                if (StringUtils.isNotBlank(alias)) {
                                	valStrs.add(alias);
                                }
                            }
                            val = String.join(";", valStrs);
                        } else if (prop instanceof BasedataProp) {
                        	val = getDisplayNameFromBasedata(grid,prop,val);
                        } else if (prop instanceof DecimalProp) {
                            if(prop instanceof AmountProp){
                                // Array-shaped values keep their first element before formatting.
                                if(val.getClass().isArray() && ((Object[])val).length >= 2){
                                    val = ((Object[])val)[0];
                                }
                                val = formatAmount(prop, row, dataindex, fmtinfo, entrydata.getDataEntitys()[i], val);
                            } else if (prop instanceof QtyProp) {
                            	if(val.getClass().isArray() && ((Object[])val).length >= 2){
                                    val = ((Object[])val)[0];
                                }
                                // The "cprop" column carries a map whose "fmtinfo" is passed as
                                // the material-level format that formatQty tries first.
                                Integer cppropIndex = dataindex.get("cprop");
                                Map<String, Object> cpprop = (Map<String, Object>) row.get(cppropIndex);
                                Map<String, Object> materialFmtinfo = (Map<String, Object>) cpprop.get("fmtinfo");
                            	val = formatQty(prop,row,dataindex,materialFmtinfo,fmtinfo,entrydata.getDataEntitys()[i],val);
                            } else {
                            	// Other decimals are formatted with the property's own scale.
                            	NumberPrecision number = new NumberPrecision(((DecimalProp)prop).getScale(),null,false,new BigDecimal(val.toString()));
                            	val = number.toString();
                            }

                            //不显示0值时，0值置空
                            if (!((DecimalProp) prop).isZeroShow()
                                    && BigDecimal.ZERO.compareTo(new BigDecimal(val.toString().replace(",", ""))) == 0) {
                                val = null;
                            }
                        } else {
                            // For other types an array of two or more elements is written as its
                            // second element, the display text.
                            if(val.getClass().isArray() && ((Object[])val).length >= 2){
                                val = ((Object[])val)[1];
                                // 表格多选基础资料字段导出显示名，封装为Object[]数组状态,多选数据封装为List<Object[]>
                            } else if (prop instanceof TimeProp){
                                // TimeProp values are seconds of the day, turned into HH:mm:ss.
                                val = formatTimeStr((Integer)val);
                            } else if (prop == null){
                                Control c = view.getControl(fieldname);
                                String valStr = val.toString().trim();
                                if (c instanceof TimeRangeEdit){
                                    if(!valStr.equals(",")){
                                        // Whitespace is removed and the -1 limit keeps an empty
                                        // end part: "3600,7200" gives "01:00:00~02:00:00" and
                                        // ",7200" gives "~02:00:00".
                                        String[] strs = valStr.replaceAll("\\s*", "").split(",", -1);
                                        int start = StringUtils.isNotBlank(strs[0]) ? Integer.parseInt(strs[0].trim()) : -1;
                                        int end = StringUtils.isNotBlank(strs[1]) ? Integer.parseInt(strs[1].trim()) : -1;
                                        if(start < 0 && end < 0){
                                            val = null;
                                        } else {
                                            val = StringUtils.isNotBlank(strs[0])?formatTimeStr(start):"";
                                            val=val+ "~" + (StringUtils.isNotBlank(strs[1])?formatTimeStr(end):"");
                                        }
                                    } else {
                                        val = null;
                                    }
                                } else if (c instanceof DateRangeEdit){
                                    if(!valStr.equals(",")){
                                        // A date range "a,b" becomes "a ~b"; a lone comma means
                                        // both ends are empty and gives an empty cell.
                                        val = valStr.replace(",", " ~");
                                    } else {
                                        val = null;
                                    }
                                }
                            }
                        }
                    }
                    rowdata.add(val);
                }
            }
            // The row index keeps growing across pages, because excelRowIndexs is shared by every
            // call.
            exporter.writeLine(rowdata, excelRowIndexs[0]);
            excelRowIndexs[0] += 1;
            rowdata.clear();
            progress[0] += 1;

            //每1000行刷新一次缓存
            if(i % 1000 ==0){
                getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
                getPageCache().saveChanges();
            }
        }
        //结束后刷新缓存
        getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
        getPageCache().saveChanges();
    }

    /**
     * 获取基础资料控件的显示值
     *  当启用设置值显示名时，取配置的Name
     * @param grid
     * @param prop
     * @param val
     * @return
     */
    private Object getDisplayNameFromBasedata(EntryGrid grid,IDataEntityProperty prop,Object val){
    	// A one-element holder lets the recursive search write its result; if no matching edit
    	// control is found the value comes back unchanged.
    	Object[] result = new Object[]{val};
        this.replaceValAtBasedataProp(grid.getItems(), prop, val,result);
        val = result[0];
        return val;
    }
    
    /**
     * 递归查找基础资料字段配置
     * @param items
     * @param prop
     * @param val
     * @param result
     */
    @SuppressWarnings("unchecked")
    private void replaceValAtBasedataProp(List<Control> items, IDataEntityProperty prop, Object val,Object[] result){
    	// Walks all controls depth-first, recursing into containers; a later matching control
    	// overwrites an earlier result.
    	for (Control item : items) {
        	if(item instanceof Container){
        		this.replaceValAtBasedataProp(((Container)item).getItems(),prop,val,result);
        	}
            // Text-based basedata edits are skipped and never change the result.
            if (item instanceof TextBasedataEdit) {
                continue;
            }
            // The multi-select edit is tested before the single-value branch below.
            if (item instanceof MulBasedataEdit && prop.getName().equals(((BasedataEdit)item).getFieldKey())) {
                String displayProp = ((BasedataEdit)item).getDisplayProp();
                if(displayProp == null || "".equals(displayProp)){
                	// With no display template, each element of two or more items gives its second
                	// entry, the name, and the names are joined with ";".
                	if (val instanceof List<?>) {
                	    List<String> names = new ArrayList<>();
                	    for (Object obj : (List<Object>) val) {
                	        if (obj instanceof Object[] && ((Object[]) obj).length >= 2) {
                	            names.add(String.valueOf(((Object[]) obj)[1]));
                	        }
                	    }
                	    result[0] = String.join(";", names);
                	} else {
                	    result[0] = ((Object[]) val)[1];
                	}
                } else if (val instanceof List<?>) {
                    List<String> valStrs = new ArrayList<>();
                    BasedataEntityType basedataEntityType = (BasedataEntityType) ((IBasedataField) ((BasedataEdit)item).getProperty()).getComplexType();
                    for (Object obj : (List<Object>) val) {
                        if(obj instanceof Object[] && obj.getClass().isArray() && ((Object[])obj).length >= 2){
                        	// The template's "number" is replaced by element 0 and "name" by
                        	// element 1, so "number-name" with {"A01","Steel"} gives "A01-Steel";
                        	// elements are joined with ";".
                        	String resultTmp = displayProp;
                        	resultTmp = resultTmp.replace("number", ((Object[])obj)[0].toString());
                        	resultTmp = resultTmp.replace("name", ((Object[])obj)[1].toString());
                        	valStrs.add(resultTmp);
                        }
                    }
                    result[0] = String.join(";",valStrs);
                }
            } else if (item instanceof BasedataEdit && prop.getName().equals(((BasedataEdit)item).getFieldKey())) {
                String displayProp = ((BasedataEdit)item).getDisplayProp();
                if(displayProp == null || "".equals(displayProp)){
                	// Without a template a single basedata value is written as its second element.
                	result[0] = ((Object[]) val)[1];
                } else if(val instanceof Object[] && val.getClass().isArray() && ((Object[])val).length >= 2){
                	result[0] = displayProp;
                	BasedataEntityType basedataEntityType = (BasedataEntityType) ((IBasedataField) ((BasedataEdit)item).getProperty()).getComplexType();
                	result[0] = result[0].toString().replace("number", ((Object[])val)[0].toString());
                	result[0] = result[0].toString().replace("name", ((Object[])val)[1].toString());
                }
            }
        }
    }

    /**
     * 金额型字段 添加精度
     * @param prop
     * @param row
     * @param dataindex
     * @param fmtinfo
     * @param dyn
     * @param val
     * @return
     */
    @SuppressWarnings("unchecked")
    private String formatAmount(IDataEntityProperty prop, List<Object> row, Map<String, Integer> dataindex,
            Map<String, Object> fmtinfo, DynamicObject dyn, Object val) {
        // The control property name points at the currency field; its column format is tried
        // first.
        String ctrlKey = ((DecimalProp) prop).getControlPropName();// 获取币别相关字段
        Map<String, Object> colfmt = (Map<String, Object>) fmtinfo.get("colfmt");
        Map<String, Object> fmt = (Map<String, Object>) colfmt.get(ctrlKey);
        // Falls back to the currency's value, taken from the row (first element of an array pair)
        // or from the entity's number property when the row has no such column, and looks it up in
        // "currencyfmt".
        if (fmt == null) { // 列格式未取到时，按币别字段的值取格式
            Integer index = dataindex.get(ctrlKey);
            Object ctrlVal = null;
            if (index == null) {
                if (dyn.getDataEntityType().getProperty(ctrlKey) != null) {
                    DynamicObject ctrl = (DynamicObject) dyn.get(ctrlKey);
                    if (ctrl != null) {
                        ctrlVal = ctrl.get(((BasedataEntityType) ctrl.getDataEntityType()).getNumberProperty());
                    }
                }
            } else {   
                ctrlVal = row.get(index);
                if (ctrlVal != null && ctrlVal.getClass().isArray() && ((Object[]) ctrlVal).length >= 2) {
                    ctrlVal = ((Object[]) ctrlVal)[0];
                }
            }
            if (ctrlVal != null) {
                Map<String, Object> currencyfmt = (Map<String, Object>) fmtinfo.get("currencyfmt");
                fmt = (Map<String, Object>) currencyfmt.get(ctrlVal);
            }
        }

        // The main currency format is the last fallback; without any format the value is returned
        // as passed in.
        if (fmt == null) {// 未获取到币别，若主币存在，则按主币处理
            fmt = (Map<String, Object>) colfmt.get("_MainCurrency_");
        }

        if (fmt != null) {
            // Price fields use the "pp" precision and other amount fields use "ap".
            NumberPrecision number = new NumberPrecision(
                    (int) fmt.get(prop instanceof PriceProp ? "pp" : "ap"), 
                    null ,false ,new BigDecimal(val.toString()));
            val = number.toString();
        }
        return (String) val;
    }

    /**
     * 数量型字段 添加精度
     * @param prop
     * @param row
     * @param dataindex
     * @param fmtinfo
     * @param dyn
     * @param val
     * @return
     */
    @SuppressWarnings("unchecked")
    private Object formatQty(IDataEntityProperty prop, List<Object> row, Map<String, Integer> dataindex,
            Map<String, Object> materialFmtinfo, Map<String, Object> fmtinfo, DynamicObject dyn,Object val) {
        // The control property name points at the unit field.
        String ctrlKey = ((DecimalProp) prop).getControlPropName();// 获取单位相关字段
        Map<String, Object> fmt = null;

        // Lookup order: the material's "unitfmt" by unit key, then the column format, then
        // "unitfmt" by the unit's number from the row or the entity.
        if(materialFmtinfo != null && !materialFmtinfo.isEmpty()){//若存在物料指定的单位则优先使用
            Map<String, Object> unitfmt = (Map<String, Object>) materialFmtinfo.get("unitfmt");
            fmt = (Map<String, Object>) unitfmt.get(ctrlKey);
        }

        if (fmt == null) {
            Map<String, Object> colfmt = (Map<String, Object>) fmtinfo.get("colfmt");
            fmt = (Map<String, Object>) colfmt.get(ctrlKey);
            if(fmt == null){
                Integer index = dataindex.get(ctrlKey);
                Object ctrlVal = null;
                if (index == null) {
                    if (dyn.getDataEntityType().getProperty(ctrlKey) != null) {
                        DynamicObject ctrl = (DynamicObject) dyn.get(ctrlKey);
                        if (ctrl != null) {
                            // Reference entity types read a plain "number" field; basedata types
                            // use their declared number property.
                            if (ctrl.getDataEntityType() instanceof RefEntityType) {
                                ctrlVal = ctrl.get("number");
                            } else {
                                ctrlVal = ctrl.get(((BasedataEntityType) ctrl.getDataEntityType()).getNumberProperty());
                            } 
                        }
                    }
                } else {
                    ctrlVal = row.get(index);
                    if (ctrlVal != null && ctrlVal.getClass().isArray() && ((Object[]) ctrlVal).length >= 2) {
                        ctrlVal = ((Object[]) ctrlVal)[0];
                    }
                }
                if (ctrlVal != null) {
                    Map<String, Object> unitfmt = (Map<String, Object>) fmtinfo.get("unitfmt");
                    fmt = (Map<String, Object>) unitfmt.get(ctrlVal);
                }
            }
        }
        if (fmt != null) {
            // The "ps" entry gives the precision; without any format the value is returned
            // unchanged.
            NumberPrecision number = new NumberPrecision(
                    (int) fmt.get("ps"), 
                    null ,false ,new BigDecimal(val.toString()));
            val = number.toString();
        }
        return val;
    }

    /**
     * 根据已选字段及其显示名，构建表头
     * @param view
     * @param model
     * @param entryKey
     * @param settingkey
     * @return
     */
    private Map<String, KeyValue> prepareCaptions(IFormView view, IDataModel model, String entryKey, String settingkey){
        Map<String, KeyValue> captions = new LinkedHashMap<>();
        // Reads the current user's saved setting under settingkey; the object under entryKey has a
        // "cs" array that lists the visible fields in display order.
        String json = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),settingkey);
        JSONObject settings = JSON.parseObject(json);
        JSONObject entrySettings = settings.getJSONObject(entryKey);
        JSONArray visibleFields = entrySettings.getJSONArray("cs");
        for (Object fieldName : visibleFields) {
            IDataEntityProperty prop = model.getProperty((String) fieldName);
            // Entry, attachment and picture properties get no header column at all.
            if(prop instanceof EntryProp
                || prop instanceof AttachmentProp 
                || prop instanceof PictureProp){
                //不处理分录、附件、图片
            } else if (prop != null) {
                // Each caption is KeyValue(field key, KeyValue(display name or "", empty list)),
                // the shape ListExporter receives.
                captions.put(prop.getName(), new KeyValue(prop.getName(), new KeyValue(StringUtils.isNotBlank(prop.getDisplayName()) ? prop.getDisplayName().toString() : "", new ArrayList<>())));
            } else {
                // Fields with no model property are looked up as controls; only basedata property,
                // date range and time range edits add a column, and any other control is dropped.
                Control c = view.getControl((String) fieldName);
                if (c instanceof BasedataPropEdit) {
                    BasedataPropEdit edit = (BasedataPropEdit)c;
                    LocaleString displayname = edit.getDisplayName();
                    captions.put(c.getKey(),new KeyValue(c.getKey(), new KeyValue(StringUtils.isNotBlank(displayname) ? displayname.toString() : "", new ArrayList<>())));
                } else if (c instanceof DateRangeEdit){
                    DateRangeEdit edit = (DateRangeEdit) c;
                    LocaleString displayname = edit.getProperty().getDisplayName();
                    // Range captions keep the display name up to its last '.', so "A.B" becomes
                    // "A".
                    captions.put(c.getKey(),new KeyValue(c.getKey(), new KeyValue(StringUtils.isNotBlank(displayname) ?displayname.toString().substring(0, displayname.toString().lastIndexOf('.')) : "", new ArrayList<>())));
                } else if (c instanceof TimeRangeEdit){
                    TimeRangeEdit edit = (TimeRangeEdit) c;
                    LocaleString displayname = edit.getProperty().getDisplayName();
                    captions.put(c.getKey(), new KeyValue(c.getKey(),new KeyValue(StringUtils.isNotBlank(displayname) ? displayname.toString().substring(0, displayname.toString().lastIndexOf('.')) : "", new ArrayList<>())));
                }
            }
        }
        return captions;
    }

    /**
     * Integer 格式化为時间 
     */
    private static String formatTimeStr(Integer timeObj) {
        // Null or negative input gives null, which the time range code relies on for an empty end.
        if (timeObj == null || timeObj < 0) {
            return null;
        } 
        int time = timeObj.intValue();
        // Example: 3725 gives second 5, minute 2, hour 1, so "01:02:05"; hours wrap at 24, so
        // 90000 gives "01:00:00".
        int second = time % 60;
        int minute = (time /= 60) % 60;
        int hour = (time /= 60) % 24;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
