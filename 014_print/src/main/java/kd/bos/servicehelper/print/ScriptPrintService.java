/*
 * createScriptPrintJob loads the template, the printer and the bill, in that order, and each load
 * throws KDBizException before any task exists. It then reads the form's mappings, builds one map
 * of variable values per print, and makes one task per map. createEasyScriptPrintJob skips the
 * bill and the mappings and goes straight to createTask with the values it is given. createTask
 * replaces the placeholders, stores the bytes twice, and hands the task to NotePrintService. The
 * class keeps no state between calls beyond its constants.
 */
package kd.bos.servicehelper.print;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Script printing: a script template (bos_scripttemplate, e.g. ZPL commands for a label printer) whose
 * variables, written ${number} in the script, are filled from a bill through the form's variable mapping
 * (bos_variablemapping: each variable to a head or entry field), and sent to a cloud printer as a print
 * task of the template's script type, which the print client fetches as it fetches PDF tasks.
 */
public class ScriptPrintService {

    /**
     * The project name under which ResManager looks up the messages.
     */
    private static final String PROJECT_NAME = "bos-print";

    private static final String SCRIPT_TEMPLATE = "bos_scripttemplate";

    private static final String VARIABLE_MAPPING = "bos_variablemapping";

    private static final String CLOUD_PRINTER = "bos_cloudprinter";

    private static final String USER_PRINTER = "bos_userprinter";

    /**
     * The variable type code that marks a variable filled from an entry.
     */
    private static final String ENTRY_VARIABLE = "1";

    public boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
            String separator, Boolean isShowLastSep) {
        // Passes false, so the whole bill makes a single print.
        return createScriptPrintJob(formId, billPkId, templatePkId, printerPkId, separator, isShowLastSep, false);
    }

    /**
     * Entry variables take the values of all the entry's rows, joined by the mapping row's separator (else
     * the one given), with one after the last when isShowLastSep; with isSplitEntry every row of the entry
     * prints a script of its own.
     */
    public boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
            String separator, Boolean isShowLastSep, boolean isSplitEntry) {
        DynamicObject template = loadTemplate(templatePkId);
        DynamicObject printer = loadPrinter(printerPkId);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billPkId, formId);
        if (bill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”不存在。", "ScriptPrintService_0",
                    PROJECT_NAME), billPkId));
        }
        List<DynamicObject> mappings = loadMappings(formId);
        String splitEntry = null;
        // The entry to split on is the data source of the first entry variable in mapping order;
        // without any entry variable, splitEntry stays null and one print is made.
        if (isSplitEntry) {
            for (DynamicObject mapping : mappings) {
                if (isEntryVariable(mapping)) {
                    splitEntry = mapping.getString("vardatasource");
                    break;
                }
            }
        }
        // A null isShowLastSep counts as false.
        boolean showLastSep = isShowLastSep != null && isShowLastSep;
        List<Map<String, String>> prints = new ArrayList<>();
        if (splitEntry == null) {
            prints.add(fill(bill, mappings, null, separator, showLastSep));
        } else {
            // An entry with no rows adds no prints, so the call returns false.
            for (DynamicObject row : bill.getDynamicObjectCollection(splitEntry)) {
                prints.add(fill(bill, mappings, row, separator, showLastSep));
            }
        }
        // &= does not short-circuit, so every print gets its task even after one fails; the result
        // is true only if all succeed.
        boolean success = !prints.isEmpty();
        for (Map<String, String> values : prints) {
            success &= createTask(template, printer, values);
        }
        return success;
    }

    public boolean createEasyScriptPrintJob(String formId, Object templatePkId, Object printerPkId, Map<String, String> values) {
        DynamicObject template = loadTemplate(templatePkId);
        DynamicObject printer = loadPrinter(printerPkId);
        return createTask(template, printer, values);
    }

    private DynamicObject loadTemplate(Object templatePkId) {
        DynamicObject template = ObjectUtils.isEmpty(templatePkId) ? null
                : BusinessDataServiceHelper.loadSingle(templatePkId, SCRIPT_TEMPLATE);
        if (template == null) {
            throw new KDBizException(ResManager.loadKDString("脚本模板不存在。", "ScriptPrintService_1", PROJECT_NAME));
        }
        return template;
    }

    /**
     * The printer given, else the one the current user is registered with (bos_userprinter).
     */
    private DynamicObject loadPrinter(Object printerPkId) {
        Object printerId = printerPkId;
        // A blank id string counts as no printer given.
        if (ObjectUtils.isEmpty(printerId) || StringUtils.isBlank(printerId.toString())) {
            String userId = RequestContext.get().getUserId();
            printerId = null;
            // Every user-printer setting is loaded and scanned; later matching rows overwrite
            // earlier ones, so the last match wins.
            for (DynamicObject setting : BusinessDataServiceHelper.load(USER_PRINTER, "id, entryentity.userid, entryentity.printerid", null)) {
                for (DynamicObject row : setting.getDynamicObjectCollection("entryentity")) {
                    DynamicObject user = row.getDynamicObject("userid");
                    // The user is matched by comparing String.valueOf of the row user's pk with
                    // the request's user id.
                    if (user != null && userId.equals(String.valueOf(user.getPkValue())) && row.getDynamicObject("printerid") != null) {
                        printerId = row.getDynamicObject("printerid").getPkValue();
                    }
                }
            }
        }
        DynamicObject printer = printerId == null ? null : BusinessDataServiceHelper.loadSingle(printerId, CLOUD_PRINTER);
        // The printer must exist and have both a service and a non-blank address.
        if (printer == null || printer.getDynamicObject("serviceid") == null
                || StringUtils.isBlank(printer.getString("printeraddress"))) {
            throw new KDBizException(ResManager.loadKDString("没有可用的云打印机，请指定打印机或注册用户打印机。",
                    "ScriptPrintService_2", PROJECT_NAME));
        }
        return printer;
    }

    private List<DynamicObject> loadMappings(String formId) {
        List<DynamicObject> mappings = new ArrayList<>();
        // Every mapping is loaded and then filtered in memory by its bill number; formId must not
        // be null.
        for (DynamicObject mapping : BusinessDataServiceHelper.load(VARIABLE_MAPPING, "id, busibill.number, mappinfield.variable.number, "
                + "mappinfield.variable.type, mappinfield.varfield, mappinfield.vardatasource, mappinfield.splitsymbol", null)) {
            DynamicObject bill = mapping.getDynamicObject("busibill");
            if (bill == null || !formId.equals(bill.getString("number"))) {
                continue;
            }
            for (DynamicObject row : mapping.getDynamicObjectCollection("mappinfield")) {
                // Rows without a variable or with a blank field are dropped, so fill and
                // isEntryVariable can read the variable without a null check.
                if (row.getDynamicObject("variable") != null && StringUtils.isNotBlank(row.getString("varfield"))) {
                    mappings.add(row);
                }
            }
        }
        return mappings;
    }

    private static boolean isEntryVariable(DynamicObject mapping) {
        return ENTRY_VARIABLE.equals(mapping.getDynamicObject("variable").getString("type"));
    }

    /**
     * The variables' values for one print: head fields from the bill, entry fields from the row given or
     * from all the entry's rows.
     */
    private Map<String, String> fill(DynamicObject bill, List<DynamicObject> mappings, DynamicObject entryRow,
            String separator, boolean showLastSep) {
        // Kept in mapping order; when two mappings share a variable number, the later value
        // overwrites the earlier.
        Map<String, String> values = new LinkedHashMap<>();
        for (DynamicObject mapping : mappings) {
            String variable = mapping.getDynamicObject("variable").getString("number");
            String field = mapping.getString("varfield");
            String entry = mapping.getString("vardatasource");
            // A mapping counts as a head variable when it has no data source, or when its source
            // is not an entry collection on this bill.
            if (entry == null || !(bill.get(entry) instanceof DynamicObjectCollection)) {
                values.put(variable, text(bill.get(field)));
                continue;
            }
            // Entry "entryentity" with field "entryentity.qty" reads "qty"; a field without that
            // prefix is read as is.
            String entryField = field.startsWith(entry + ".") ? field.substring(entry.length() + 1) : field;
            if (entryRow != null) {
                values.put(variable, text(entryRow.get(entryField)));
                continue;
            }
            // The mapping row's separator wins, then the parameter, and otherwise an empty string.
            String sep = StringUtils.isNotBlank(mapping.getString("splitsymbol")) ? mapping.getString("splitsymbol")
                    : (separator == null ? "" : separator);
            StringBuilder joined = new StringBuilder();
            for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                // The check tests the joined length, so leading rows with empty text add nothing:
                // rows "", "a", "b" with "," give "a,b".
                if (joined.length() > 0) {
                    joined.append(sep);
                }
                joined.append(text(row.get(entryField)));
            }
            // Rows "a" and "b" with ";" give "a;b;"; when every text is empty, no separator is
            // added.
            if (showLastSep && joined.length() > 0) {
                joined.append(sep);
            }
            values.put(variable, joined.toString());
        }
        return values;
    }

    /**
     * BigDecimal 10.500 gives "10.5"; a referenced object gives its name, read through the same
     * rules; null gives "".
     */
    private static String text(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        } else if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        } else if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).get("name"));
        }
        return value.toString();
    }

    /**
     * Keeps the filled script in the temp-file cache and the attachment service and saves the print task
     * (status '1', pending) the print client fetches, as the PDF prints do.
     */
    private boolean createTask(DynamicObject template, DynamicObject printer, Map<String, String> values) {
        String script = template.getString("scriptcontent");
        for (Map.Entry<String, String> value : values.entrySet()) {
            // Every occurrence of the placeholder is replaced; placeholders with no value in the
            // map stay in the script.
            script = script.replace("${" + value.getKey() + "}", value.getValue() == null ? "" : value.getValue());
        }
        // Defaults to zpl when blank; the same value is the file extension and the task's print
        // type.
        String printType = StringUtils.isBlank(template.getString("scripttype")) ? "zpl" : template.getString("scripttype");
        byte[] bytes = script.getBytes(StandardCharsets.UTF_8);
        LocaleString name = template.getLocaleString("name");
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // The returned map's configKey and id entries are what identify the cached file to the
        // print task.
        Map<String, String> kept = cache.save(name.getLocaleValue() + "." + printType, bytes, 600);
        String path = "/public/printtempfiles/" + RequestContext.get().getAccountId() + "/Files/";
        // A random UUID name keeps uploads from overwriting each other within the account's
        // folder.
        String fileName = UUID.randomUUID() + "." + printType;
        String fileUrl = FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem(fileName, path + fileName, new ByteArrayInputStream(bytes)));

        // The result of createTask is whatever NotePrintService reports for the task it creates.
        return new NotePrintService().createPrintJob(kept.get("configKey"), kept.get("id"), fileUrl, name,
                printer.getPkValue(), printType);
    }
}
