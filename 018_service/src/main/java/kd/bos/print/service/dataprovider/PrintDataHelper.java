/*
 * Turns a bill's dynamic object data into print rows (DataRowSet) of typed print fields, and
 * widens a set of used field keys with the extra keys that this conversion reads. init stores the
 * main entity type and clears the item class cache, and it must run before toDataRowSetList, which
 * keeps the header object and builds row 0 from the header's query fields. It then merges each
 * child data source's entry rows into the rows by index. Every key is resolved by getPropObject,
 * which walks a dotted path through nested objects. The private toDataRowSet then maps each value
 * to a print field by property kind, using currency or unit precision, user date and time formats
 * and the print language. The static extendFields adds the keys that these conversions depend on,
 * such as control currency or unit fields, related orgs, multi basedata names, flex values and
 * item class type fields.
 */
package kd.bos.print.service.dataprovider;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.print.api.PrintContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Holds mutable state for one conversion at a time: the entity type, the current header object and
 * the item class cache.
 */
public class PrintDataHelper {

    /**
     * Set by init; getEntityType uses it to find entry types by data source name, and decimal
     * conversion falls back to it when a control property is not on the row's own type.
     */
    private MainEntityType mainEntityType;
    
    /**
     * Set at the start of toDataRowSetList, before any row is built, so an entry decimal field
     * whose currency or unit property sits on the header can read that object here.
     */
    private DynamicObject headerObj;

    /**
     * Caches item class names and numbers under "<form id>_<pk>_name" and "<form id>_<pk>_number". Cleared
     * only by init.
     */
    private Map<String, Object> itemClassValueMap = new HashMap<>();

    /**
     * One shared NullField written for null values and for values that have no matching print
     * field kind.
     */
    private NullField nullField = NullField.get();

    /**
     * @param mainEntityType 实体类型
     * @param inteFormatId   国际化参数
     */
    @Deprecated
    public void init(MainEntityType mainEntityType, Long inteFormatId) {
        // The format id is ignored; only the entity type is kept.
        init(mainEntityType);
    }

    public void init(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
        // Cached item class names and numbers are keyed by form id and pk only, so they are
        // dropped whenever a new entity type is set.
        itemClassValueMap.clear();
    }

    /**
     * 将源数据转换为打印数据格式
     *
     * @param obj 源数据
     * @return 打印数据
     */
    public List<DataRowSet> toDataRowSetList(DynamicObject obj,FormDataSource dataSource) {
        this.headerObj=obj;
        List<DataRowSet> rowSets = new ArrayList<>();
        List<String> queryField = dataSource.getQueryField();
        // The header row carries the primary key under "id". Adding "id" again on a later call is
        // harmless, because the row builder removes duplicate keys before it writes fields.
        queryField.add("id");
        // The header fields always fill row 0, so the first entry row of every child data source
        // is merged into the header row.
        rowSets.add(toDataRowSet(obj, queryField));
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        for (PrtDataSource childDs : childrenDs) {
            String dsName = childDs.getDsName();
            queryField = childDs.getQueryField();
            // The entry type is found by the last dotted segment of the data source name, and its
            // name selects the entry collection on the header object.
            EntityType entityType = getEntityType(dsName);
            DynamicObjectCollection entryCollection = obj.getDynamicObjectCollection(entityType.getName());
            DynamicObjectType dynamicObjectType = entryCollection.getDynamicObjectType();
            List<DynamicObject> entryList;
            //如果存在分录行号 seq 字段，按seq值排序
            if(dynamicObjectType.getProperty("seq")!=null){
                // Sorting builds a new list ordered by ascending seq and leaves the collection
                // untouched. For example, entries with seq 3, 1, 2 become rows in the order 1, 2,
                // 3.
                entryList = entryCollection.stream().sorted(new  Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        return o1.getInt("seq") - o2.getInt("seq");
                    }
                }).collect(Collectors.toList());
            }else{
                entryList= entryCollection.stream().collect(Collectors.toList());
            }

            // Entry i goes into row i. With a header and 3 entries there are 3 rows: row 0 holds
            // the header plus entry 1. A second child with 5 entries fills rows 0 to 2 with
            // entries from both children and adds rows 3 and 4.
            for (int i = 0; i < entryList.size(); i++) {
                DynamicObject entryObj = entryList.get(i);
                if (rowSets.size() > i) {
                    DataRowSet dataRowSet = rowSets.get(i);
                    toDataRowSet(dataRowSet, entryObj, queryField);
                } else {
                    DataRowSet dataRowSet = new DataRowSet();
                    rowSets.add(toDataRowSet(dataRowSet, entryObj, queryField));
                }
            }
        }
        return rowSets;
    }

    /***
     * 将实体对象转换为DataRowSet对象
     *
     * @param obj 实体对象
     * @param queryField 查询字段
     * @return 打印数据
     */
    public DataRowSet toDataRowSet(DynamicObject obj, List<String> queryField) {
        // Builds one row for a single object; the private overload also appends to an existing
        // row, which is how entry fields join header rows.
        DataRowSet dataRowSet = new DataRowSet();
        return toDataRowSet(dataRowSet, obj, queryField);
    }

    /**
     * 将源数据加入DataRowSet对象中
     *
     * @param dataRowSet DataRowSet对象
     * @param queryField 查询的字段
     * @param obj 源数据
     */
    private DataRowSet toDataRowSet(DataRowSet dataRowSet,DynamicObject obj, List<String> queryField) {
        // The object's own type decides whether id keys get an entry prefix, and it is searched
        // first for decimal control properties.
        DynamicObjectType entityType = obj.getDynamicObjectType();
        // Each key is written at most once per call. The stream builds a new list, so the caller's
        // list keeps its duplicates.
        queryField = queryField.stream().distinct().collect(Collectors.toList());
        for (String queryKey : queryField) {
            PropertyObject propObject = getPropObject(obj, queryKey);
            // A null result still writes the key, as empty text, so the row has an entry for every
            // requested key.
            if(propObject==null){
                dataRowSet.add(queryKey,new TextField(""));
                continue;
            }
            DynamicProperty property = propObject.getProperty();
            Object value = propObject.getValue();
            Field field = null;
            // A null value is written under the key as given, before any entry prefix is added.
            if (value == null) {
                // 值为空时使用空字段
                field = nullField;
                dataRowSet.add(queryKey, field);
                continue;
            }
            // On an entry row the id key is prefixed with the entry name, so "id" on entry
            // "billentry" becomes "billentry.id". Entry ids then do not overwrite the header "id"
            // in the shared row 0.
            if (property instanceof PKFieldProp) {
                // 子体的id字段加上子体名前缀
                if (entityType instanceof EntryType) {
                    queryKey = entityType.getName() + "." + queryKey;
                }
            }
            Object fieldObj = null;
            // Integers are parsed from the value's text; the property's zero-display flag is
            // copied onto the field.
            if (property instanceof IntegerProp) {
                fieldObj = new IntegerField(Integer.parseInt(value.toString()));
                ((IntegerField) fieldObj).setShowZero(((FieldProp) property).isZeroShow());
            } else if (property instanceof BigIntProp || property instanceof LongProp) {
                fieldObj = new LongField((Long) value);
                ((LongField) fieldObj).setShowZero(((FieldProp) property).isZeroShow());
            } else if (property instanceof DecimalProp) {
                // 初始化数值类型字段引用到的控制属性数据
                fieldObj = new DecimalField((BigDecimal) value);
                DecimalProp decimalProp = (DecimalProp) property;
                DecimalField decimalField = (DecimalField) fieldObj;
                decimalField.setShowZero(decimalProp.isZeroShow());
                // The default scale comes first; if a currency or unit control is found, it is
                // replaced below.
                int defaultScale = getDefaultScale(decimalProp);
                decimalField.setScale(defaultScale);
                String controlPropName = decimalProp.getControlPropName();

                // A decimal without a control property keeps its default scale and is written at
                // once.
                if (StringUtils.isBlank(controlPropName)) {
                    dataRowSet.add(queryKey, (Field) fieldObj);
                    continue;
                }
                DynamicObject currencyObj = null;
                // The control property is looked up on the row's own type. If it is missing there,
                // it is taken from the main entity type, and its value is then read from the
                // header object rather than the row.
                DynamicProperty controlProp = entityType.getProperty(controlPropName);
                if (controlProp == null) {// 控制属性非子体属性，去主体取
                    controlProp = mainEntityType.getProperty(controlPropName);
                    if (controlProp != null) {
                        currencyObj = headerObj.getDynamicObject(controlPropName);
                    }
                } else {
                    currencyObj = obj.getDynamicObject(controlPropName);
                }
                // 取不到控制属性或者币码数据
                if (controlProp == null || currencyObj == null) {
                    // If the control property or its object is missing, the default scale stays
                    // and no currency code or symbol is set.
                    dataRowSet.add(queryKey, (Field) fieldObj);
                    continue;
                }

                if (controlProp instanceof UnitProp) {
                    // A unit control sets the scale from the unit object's "precision" field; the
                    // currency code and symbol stay unset.
                    int precision = currencyObj.getInt("precision");
                    decimalField.setScale(precision);
                } else {
                    // Any other control property is treated as a currency, which supplies the
                    // code, the symbol and a scale picked by price or amount kind.
                    DecimalControlInfo info = getDecimalControlInfo(decimalProp, currencyObj);
                    decimalField.setCode(info.code);
                    decimalField.setSymbol(info.symbol);
                    decimalField.setScale(info.scale);
                }

            } else if (property instanceof MuliLangTextProp) {
                OrmLocaleValue ormLocaleValue;
                // Localized text is read in the print context's language. A missing translation
                // for that language gives a NullField rather than text from another language.
                if (((ormLocaleValue = (OrmLocaleValue) value) == null) || (ormLocaleValue.get(PrintContext.get().getLang()) == null)) {
                    fieldObj = nullField;
                } else {
                    fieldObj = new TextField(ormLocaleValue.get(PrintContext.get().getLang()).toString());
                }
            } else if (property instanceof DateTimeProp) {
                fieldObj = new DateTimeField((Timestamp) value);
                // The field holds the raw timestamp, while the displayed text follows the current
                // user's date and time format, built by formatDate.
                String format=formatDate(propObject);
                ((Field) fieldObj).setDisplayVal(format);
            } else if (property instanceof TimeProp) {
                // Time values are seconds. The field value is zero-padded H:M:S text from getTime,
                // and the display text is that value run through the user's time format.
                fieldObj = new TextField(getTime((Integer) value));
                ((Field) fieldObj).setDisplayVal(formatTime((Integer) value));
            }else if(property instanceof PictureProp){
                fieldObj=new ImageField((String)value);
            }else if(property instanceof BooleanProp){
                // Booleans print as the localized yes or no text loaded from the print service
                // resources.
                boolean flag=(boolean)value;
                if(flag){
                    fieldObj=new TextField(ResManager.loadKDString("是","PrintDataHelper_0","bos-print-service"));
                }else{
                    fieldObj=new TextField(ResManager.loadKDString("否","PrintDataHelper_1","bos-print-service"));
                }
            }else if (property instanceof AttachmentProp) {
                // Attachment names are joined by line breaks and null names are skipped. For
                // example, names "a.pdf", null and "b.png" give "a.pdf\nb.png".
                DynamicObjectCollection attactments = (DynamicObjectCollection) value;
                if (attactments == null) {
                    fieldObj = nullField;
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (DynamicObject dyObj : attactments) {
                        DynamicObject dbAttach = dyObj.getDynamicObject("fbasedataid");
                        String name = dbAttach.getString("name");
                        if (name == null) {
                            continue;
                        }
                        if (builder.length() == 0) {
                            builder.append(name);
                        } else {
                            builder.append('\n').append(name);
                        }
                    }
                    fieldObj = new TextField(builder.toString());
                }
            }else if( property instanceof MulBasedataProp){
                // For each row of the multi basedata collection, the referenced object's name
                // property is read. Rows with no object or a null name are skipped, and the rest
                // are joined with commas, so "Red" and "Blue" give "Red,Blue".
                List<String> names=new ArrayList<>();
                DynamicObjectCollection mulObjs=(DynamicObjectCollection)value;
                // The referenced object sits in the first BasedataProp of the collection's row
                // type, and that prop's complex type names the name property.
                IDataEntityProperty basedataProp = getBaseDataProp(mulObjs);
                BasedataEntityType basedataDT = (BasedataEntityType) ((BasedataProp) basedataProp).getComplexType();
                for (DynamicObject mulObj : mulObjs) {
                    DynamicObject basedataObj=(DynamicObject)basedataProp.getValueFast(mulObj);
                    if(basedataObj!=null){
                        IDataEntityProperty nameProp = basedataDT.findProperty(basedataDT.getNameProperty());
                        String nameVal=Objects.toString(nameProp.getValue(basedataObj), null);
                        if(nameVal==null){
                            continue;
                        }
                        names.add(nameVal);
                    }

                }
                fieldObj = new TextField(String.join(",",names));
            }else if (property instanceof ItemClassTypeProp) {
                // The value is the form id of an item class type. It prints as the name of the
                // combo item with that value, in the print language; a blank value or an id with
                // no matching item stays a NullField.
                fieldObj = nullField;
                if (!StringUtils.isBlank(value)) {
                    String classTypeFormId = value.toString();
                    ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) property;
                    List<ValueMapItem> comboItems = itemClassTypeProp.getComboItems();
                    for (ValueMapItem item : comboItems) {
                        if (StringUtils.equals(item.getValue(), classTypeFormId)) {
                            fieldObj = new TextField(item.getName().get(PrintContext.get().getLang()));
                            break;
                        }
                    }
                }
            } else if (property instanceof FlexProp) {
                // Flex values are rendered by the flex utility from the whole row object, not from
                // the value alone.
                String str = FlexValueFormatUtils.getReportDisplayValue(obj, (FlexProp) property);
                fieldObj = new TextField(str);
            } else {
                // Other property kinds print only when the value is a String; anything else
                // becomes a NullField.
                if (value instanceof String) {
                    fieldObj = new TextField((String) value);
                } else{
                    fieldObj=nullField;
                }
            }
            dataRowSet.add(queryKey, (Field) fieldObj);
        }
        return dataRowSet;
    }

    private int getDefaultScale(DecimalProp property) {
        //使用系统标准参数作为默认值
        int scale=2;
        // Price fields take the main currency's "pp" format entry and amount fields its "ap"
        // entry; other decimals use their declared scale. The initial 2 is kept only when the
        // property is null.
        if (property instanceof PriceProp) {
            scale = (int)FmtInfoUtils.getMainCurrencyFmt().get("pp");
        }else if (property instanceof AmountProp) {
            scale = (int)FmtInfoUtils.getMainCurrencyFmt().get("ap");
        }else if (property instanceof DecimalProp) {
            scale = property.getScale();
        }
        return scale;
    }

    private IDataEntityProperty getBaseDataProp(DynamicObjectCollection mulObjs) {
        IDataEntityProperty  basedataProp=null;
        // Returns the first BasedataProp of the collection's row type, or null when there is none.
        for (IDataEntityProperty prop:mulObjs.getDynamicObjectType().getProperties()) {
            if(prop instanceof BasedataProp){
                basedataProp=prop;
                break;
            }
        }
        return basedataProp;
    }

    // 获取单据体类型
    private EntityType getEntityType(String dsName) {
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        // Takes the text after the last dot, so "a.b.entry" gives "entry"; a name with no dot is
        // used whole, since lastIndexOf returns -1.
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }

    /**
     * Carries the currency code, symbol and scale from getDecimalControlInfo to the decimal field.
     */
    private static class DecimalControlInfo {
        private String symbol;
        private String code;
        private int scale;
    }

    private DecimalControlInfo getDecimalControlInfo(DecimalProp decimalProp, DynamicObject currencyObj) {
        DecimalControlInfo info = new DecimalControlInfo();
        // 存在币码对象
        String code = currencyObj.getString("number");
        String symbol = currencyObj.getString("sign");
        // Amount and price scales are read from the currency object's "amtprecision" and
        // "priceprecision" fields.
        int amountScale = currencyObj.getInt("amtprecision");
        int priceScale = currencyObj.getInt("priceprecision");
        if (StringUtils.isBlank(code)) {
            // A blank currency number falls back to the main currency format's "cs" entry.
            code = (String) FmtInfoUtils.getMainCurrencyFmt().get("cs");
        }
        info.code = code;
        info.symbol = symbol;
        // A blank symbol replaces both scales with the main currency's "ap" and "pp" entries, even
        // when the currency object has its own precisions. The blank symbol itself is still
        // stored.
        if(StringUtils.isBlank(symbol)){
            amountScale = (int)FmtInfoUtils.getMainCurrencyFmt().get("ap");
        }
        if(StringUtils.isBlank(symbol)){
            priceScale = (int)FmtInfoUtils.getMainCurrencyFmt().get("pp");
        }
        // The scale is picked by property kind; a plain decimal keeps its own declared scale and
        // ignores the currency precisions.
        if (decimalProp instanceof PriceProp) {
            info.scale = priceScale;
        } else if (decimalProp instanceof AmountProp) {
            info.scale = amountScale;
        }  else if (decimalProp instanceof DecimalProp) {
            info.scale = decimalProp.getScale();
        }
        return info;
    }

    // 获取指定字段的属性类型
    public PropertyObject getPropObject(DynamicObject obj, String propKey) {
        // A dotted key such as "material.name" becomes the segments "material" and "name",
        // resolved from the given object downward.
        String[] props = propKey.split("\\.");
        return getPropObject(obj, props, 0);
    }

    private PropertyObject getPropObject(DynamicObject obj, String[] props, int index) {
        String prop = props[index];
        // A segment that is not a property of the current object's type gives a TextProp with
        // empty text, at any depth of the path.
        DynamicProperty property = obj.getDynamicObjectType().getProperty(prop);
        if (property == null) {
            return new PropertyObject(new TextProp(), "");
        }
        Object value = property.getValue(obj);
        if (prop == null) {
            return null;
        }
        // Item class values are not nested objects. The pk is read here, the form id comes from
        // the row's type field, and the next path segment must be "name" or "number".
        if (property instanceof ItemClassProp) {
            // 货号数据处理
            PropertyObject propertyObject = null;
            Object pkId=value;
            propertyObject = new PropertyObject(new TextProp(), "");
            if (pkId == null) {
                return propertyObject;
            }
            ItemClassProp itemClassProp = (ItemClassProp) property;
            String typeFieldKey = itemClassProp.getTypePropName();
            String formId = obj.getString(typeFieldKey);
            // A blank form id leaves the empty TextProp result, so the key prints as empty text.
            if (StringUtils.isNotBlank(formId)) {
                String suffixKey = props[index + 1];
                // The cache key joins form id, pk and suffix, for example "<formId>_100_number".
                // One load fills both the name and the number entries for that pk, so a later
                // lookup of the other suffix reads from the cache.
                String key = formId + "_" + pkId + "_" + suffixKey;
                if (!itemClassValueMap.containsKey(key)) {
                    // 货号属性从货号类型指定的基础资料取获取属性值
                    // 用元数据类型和ID加载数据
                    BasedataEntityType basedataType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(formId);
                    String nameProperty = basedataType.getNameProperty();
                    String numberProperty = basedataType.getNumberProperty();
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pkId, formId, nameProperty + ',' + numberProperty);
                    Object numberVal = dynamicObject.get(numberProperty);
                    Object nameVal = dynamicObject.get(nameProperty);
                    itemClassValueMap.put(formId + "_" + pkId + "_number", numberVal);
                    itemClassValueMap.put(formId + "_" + pkId + "_name", nameVal);
                }
                value = itemClassValueMap.get(key);
                // A localized name is wrapped as multi-language text so that the converter picks
                // the print language.
                if (value instanceof OrmLocaleValue) {
                    propertyObject = new PropertyObject(new MuliLangTextProp(), value);
                } else {
                    propertyObject = new PropertyObject(new TextProp(), value);
                }
            }
            return propertyObject;
        }
        // A referenced object is descended into with the next segment. Flex values are returned
        // whole, and a null reference returns its property with a null value, so "material.name"
        // with no material prints as a NullField.
        if (value instanceof DynamicObject && !(property instanceof FlexProp)) {
            return getPropObject((DynamicObject) value, props, ++index);
        } else {
            return new PropertyObject(property, value);
        }
    }

    public static Set<String> extendFields(Set<String> usedFields, MainEntityType mainEntityType, EntityType entityType) {
        // Entry keys are prefixed with the entry name and header keys are kept as they are; for
        // any other entity type only the derived keys are added.
        Set<String> newFields = new HashSet<>(usedFields.size());

        Iterator<String> it = usedFields.iterator();
        while (it.hasNext()) {
            String usedKey = it.next();
            String prefix = "";
            if (entityType instanceof EntryType) {
                prefix = entityType.getName() + ".";
                newFields.add(prefix + usedKey); // 单据体需要添加前缀
            } else if (entityType instanceof BillEntityType) {
                newFields.add(usedKey); // 单据头不需要添加前缀
            }
            String fkey = usedKey;// 属性的关键字
            String otherkey = "";// 属性的基础属性关键字.同名属性所指的基础属性中属性的名字，如物料长编码可用于区分物料
            // For a dotted key the first segment is the property and the second is a sub-property.
            // The referenced object's id is added, so on entry "billentry", "material.name" adds
            // "billentry.material.id", and "material.group.name" adds
            // "billentry.material.group.id".
            if (fkey.contains(".")) {
                String[] strs = fkey.split("\\.");
                fkey = strs[0];
                otherkey = strs[1];
                if (entityType instanceof EntryType) {
                    if (strs.length == 2) {
                        newFields.add(prefix + fkey + ".id");
                    }
                    if (strs.length == 3) {
                        newFields.add(prefix + fkey + "." + otherkey + ".id");
                    }
                } else if (strs.length == 3) {
                    newFields.add(fkey + "." + otherkey + ".id");
                }
            }

            // Only the first segment is looked up, so a dotted key is widened according to the
            // kind of its top-level property.
            DynamicProperty prop = entityType.getProperty(fkey);
            if (prop != null) {
                if (prop instanceof DecimalProp) {
                    String controlPropName = ((DecimalProp) prop).getControlPropName();
                    DynamicProperty controlProp = entityType.getProperty(controlPropName);
                    if (controlProp == null) {
                        controlProp = mainEntityType.getProperty(controlPropName);
                    }
                    // Only an aliased currency or unit control counts. Every aliased property of
                    // its basedata type is then added, under the control's name on the header or
                    // under the entry name plus control name otherwise, so the converter can read
                    // precision, sign or number.
                    boolean isControled = controlProp != null && controlProp.getAlias() != null && (controlProp instanceof CurrencyProp || controlProp instanceof UnitProp);
                    if (isControled) {
                        BasedataProp bsdProp = (BasedataProp) controlProp;
                        MainEntityType bdType2 = (MainEntityType) bsdProp.getComplexType();
                        for (IDataEntityProperty pop : bdType2.getProperties()) {
                            if (StringUtils.isBlank(pop.getAlias())) {
                                continue;
                            }
                            String bsdKey = "";
                            if(controlProp.getParent() instanceof BillEntityType){
                                bsdKey=bsdProp.getName()+"." + pop.getName();
                            }else {
                                bsdKey = entityType.getName() + "." + bsdProp.getName() + "." + pop.getName();
                            }
                            newFields.add(bsdKey);
                        }
                    }
                } else if (prop instanceof DateTimeProp) {
                    // A date field's related org, or the bill's main org when none is set, is
                    // added so the org value is loaded with the row.
                    String relateOrgKey = ((DateTimeProp) prop).getRelateOrg();
                    if (StringUtils.isBlank(relateOrgKey)) {
                        relateOrgKey = mainEntityType.getMainOrg();
                    }
                    DynamicProperty relateOrgProp = entityType.getProperty(relateOrgKey);
                    if (relateOrgProp == null) {
                        relateOrgProp = mainEntityType.getProperty(relateOrgKey);
                    }
                    boolean isControled = relateOrgProp != null && relateOrgProp.getAlias() != null;
                    if (isControled) {
                        String orgKey="";
                        if(relateOrgProp.getParent() instanceof BillEntityType) {
                            orgKey = relateOrgProp.getName();
                        }else{
                            orgKey = entityType.getName() + "." + relateOrgProp.getName();
                        }
                        newFields.add(orgKey);
                    }
                } else if (prop instanceof MulBasedataProp) {
                    RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp)prop).getComplexType();
                    String nameProperty = basedataDT.getNameProperty();
                    // Multi basedata names are read through the "fbasedataid" link, for example
                    // "tags.fbasedataid.name" when the name property is "name".
                    String suffix = ".fbasedataid." + nameProperty;
                    if (entityType instanceof EntryType) {
                        newFields.add(entityType.getName() + "." + prop.getName() + suffix);
                    } else {
                        newFields.add(prop.getName() + suffix);
                    }
                } else if (prop instanceof FlexProp) {
                    FlexProp flexP = (FlexProp) prop;
                    String refBsdKey = flexP.getBasePropertyKey();
                    // Flex fields need their "value" sub-key and, when set, the base property key
                    // they refer to.
                    String nameProp = "value";
                    if (entityType instanceof EntryType) {
                        newFields.add(entityType.getName() + "." + prop.getName() + "." + nameProp);
                        if (StringUtils.isNotBlank(refBsdKey) && !newFields.contains(refBsdKey)) {
                            newFields.add(entityType.getName() + "." + refBsdKey);
                        }
                    } else {
                        newFields.add(prop.getName() + "." + nameProp);
                        if (StringUtils.isNotBlank(refBsdKey)) {
                            newFields.add(refBsdKey);
                        }
                    }
                } else if (prop instanceof ItemClassProp) {
                    String typePropName = ((ItemClassProp) prop).getTypePropName();
                    // The type property is found among all fields of the main entity by
                    // case-insensitive name, and its parent tells whether the item class keys are
                    // header keys or entry keys.
                    IDataEntityProperty po =  mainEntityType.getAllFields().values().stream().filter(p -> p.getName().equalsIgnoreCase(typePropName)).findFirst().get();
                    String typeFiled = "";
                    // The plain property key is added and the dotted and ".id" forms are removed,
                    // because getPropObject reads item class values from the row's pk and type
                    // field rather than from a nested object.
                    if(po !=null && (po.getParent() instanceof BillEntityType)) {
                        typeFiled = typePropName;
                        newFields.add(prop.getName());
                        newFields.remove(usedKey);
                        newFields.remove(usedKey + ".id");
                    }else {
                        typeFiled = entityType.getName() + "." + typePropName;
                        newFields.add(entityType.getName() + "." + prop.getName());
                        newFields.remove(entityType.getName() + "." + usedKey);
                        newFields.remove(entityType.getName() + "." + prop.getName() + ".id");
                    }
                    newFields.add(typeFiled);
                } else if (prop instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) prop;
                    DynamicObjectType complexType = basedataProp.getDynamicComplexPropertyType();
                    // The sub-property is looked up on the referenced type. If it is a multi
                    // basedata, its name path under "fbasedataid" is added to the used key.
                    DynamicProperty property = complexType.getProperty(otherkey);
                    String name = complexType.getName();
                    if(property instanceof  MulBasedataProp){
                        RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp)property).getComplexType();
                        String nameProperty = basedataDT.getNameProperty();
                        String suffix = ".fbasedataid." + nameProperty;
                        newFields.add(usedKey +suffix);
                    }else if(property == null){
                        // If the sub-property is not loaded on the complex type, the full metadata
                        // is fetched by the complex type's name, so a multi basedata on the
                        // referenced entity is still expanded.
                        MainEntityType dataEntityType =  EntityMetadataCache.getDataEntityType(name);
                        DynamicProperty endProp = dataEntityType.getProperty(otherkey);
                        if(endProp instanceof MulBasedataProp){
                            RefEntityType basedataDT = (RefEntityType) ((MulBasedataProp)endProp).getComplexType();
                            String nameProperty = basedataDT.getNameProperty();
                            String suffix = ".fbasedataid." + nameProperty;
                            newFields.add(usedKey + suffix);
                        }
                    }
                }
            }
        }

        return newFields;
    }

    /**
     * 将时间指定格式时间，输出给前台传递参数
     *
     * @param propObject 属性对象
     * @return object
     */
    private String formatDate(PropertyObject propObject) {
        String tf = "timeFormat";
        String result = "";
        Object oldDate = propObject.getValue();
        DynamicProperty property = propObject.getProperty();
        // A null value gives an empty string. Formats come from the current user's settings in the
        // internationalization service.
        if (oldDate != null) {
            IInteService inteService = ServiceFactory.getService(IInteService.class);
            Long userId = RequestContext.get().getCurrUserId();
            String dateFormat = inteService.getDateFormat(userId);
            Map<String, String> timeFormat = inteService.getTimeFormat(userId);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Date properties print the date only. Create and modify dates print date and time,
            // formatted in the system time zone.
            if (property instanceof DateProp) {
                result = sdf.format((Date) oldDate);
            } else if (property instanceof CreateDateProp || property instanceof ModifyDateProp) {
                sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
                // 系统用户时区
                InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                result = sysTz.format((Date) oldDate, sdf);
            } else {
                DateTimeProp dProp = (DateTimeProp) property;
                // Other date-time properties add the time part only when the region type is 2;
                // otherwise they print the date only.
                if (dProp.getRegionType() == 2) {
                    sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
                }
                result = sdf.format((Date) oldDate);
            }
        }
        return result;
    }

    /**
     * 将秒数转换为 HH:mm:ss 格式的时间
     *
     * @param time int
     * @return string
     */
    private String getTime(Integer time) {
        // Zero or negative seconds give an empty string. Hours do not wrap at 24: 3725 gives
        // "01:02:05" and 90000 gives "25:00:00".
        if (time == null || time <= 0) {
            return "";
        }
        Integer hour = time / 3600;
        time = time % 3600;
        Integer minutes = time / 60;
        Integer second = time % 60;

        String result = (hour < 10 ? "0" : "") + hour + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
                + (second < 10 ? "0" : "") + second;
        return result;
    }

    /**
     * 格式化时间为指定格式
     *
     * @param time int
     * @return string
     */
    private String formatTime(Integer time) {
        if (time == null || time <= 0) {
            // 时间为空直接返回空值
            return "";
        }
        // 获取时间值
        String result = getTime(time);
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Long userId = RequestContext.get().getCurrUserId();
        Map<String, String> timeFormat = inteService.getTimeFormat(userId);
        // 格式化时间
        FormatResult r = Formats.getFormat(timeFormat.get("timeFormat")).format(new Variant(result));
        result = new TextField(r.toString()).getValue();
        return result;
    }
}
