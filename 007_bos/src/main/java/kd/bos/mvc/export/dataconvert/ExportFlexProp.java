/*
 * Exports a flex-field property as a group of spreadsheet columns. createColHeader writes one
 * header per configured sub-column and records where the group starts; exportSubPropValue then
 * writes each flex dimension from that start column. toJSONObject turns a flex value object into a
 * JSONObject keyed by dimension display name, holding either a text value or a number/name pair.
 * To do so it resolves the flex entity type through the row's parent basedata with
 * FlexEntityTypeReader and loads referenced basedata through loadFlexBasedataObj. Flex types,
 * trimmed basedata types, loaded basedata and finished JSON are all cached per instance, so
 * initialize must run before any value is converted and createColHeader before exportSubPropValue.
 */
package kd.bos.mvc.export.dataconvert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 导出弹性域数据
 */
class ExportFlexProp extends ExportPropConvert {
    private static final Log log = LogFactory.getLog(ExportFlexProp.class);

    /**
     * Absolute index of the first flex column, set by createColHeader and used as the base offset
     * by both exportSubPropValue methods.
     */
    private int flexStartCol;// 弹性域开始列

    /**
     * Created in initialize; toJSONObject depends on it, so conversion before initialize fails.
     */
    private FlexEntityTypeReader flexEntityTypeReader;

    /**
     * Trimmed basedata types holding only number and name fields, keyed by flex property name +
     * "_" + basedata type name.
     */
    private Map<String, BasedataEntityType> flexRefBDTypes = new HashMap<>(); // 弹性域关联基础资料类型
    /**
     * Loaded basedata grouped first by type extend name (or type name) and then by id, so each
     * referenced record is fetched at most once.
     */
    private Map<String, Map<Object, DynamicObject>> flexBasedataObjs = new HashMap<>(); // 导出弹性域的关联基础对象
    private RowDataModel rowDataModel;

    public ExportFlexProp(IDataEntityProperty prop) {
        super(prop);
    }

    /**
     * Built lazily once, from the root main type of the first row passed in and the name of the
     * entity that owns this flex property; later calls reuse that model.
     */
    public RowDataModel getRowDataModel(DynamicObject activeRow) {
        if (this.rowDataModel == null) {
            IDataEntityType subMainType = activeRow.getDataEntityType();
            // Walks up through entry and sub-entry types to the root, which the RowDataModel
            // constructor requires as a MainEntityType.
            while (subMainType.getParent() != null) {
                subMainType = subMainType.getParent();
            }
            this.rowDataModel = new RowDataModel(getProp().getParent().getName(), (MainEntityType) subMainType);
        }
        // Must run on every call, including cache hits, so getValue reads the current row rather
        // than the one from the previous call.
        this.rowDataModel.setRowContext(activeRow);
        return this.rowDataModel;
    }

    /**
     * Calls super first so the context is available, then creates a fresh reader keyed by the sub
     * main type name, which also discards type caches from any earlier export.
     */
    @Override
    public void initialize(ExportDataContext context, IExportDataConvert exportDataConvert) {
        super.initialize(context, exportDataConvert);
        flexEntityTypeReader = new FlexEntityTypeReader(context.getSubMainType().getName());
    }

    @Override
    protected int createColHeader(ExportWriterFormat colFormats, Map<String, Object> propertys, int col) {
        int offset = 0;

        // The sub-column keys, captions and descriptions for this property, all looked up by the
        // property name.
        List<String> subCols = colFormats.flexColumn.get(this.getProp().getName());
        List<String> subDisplay = colFormats.flexColumnDisplay.get(this.getProp().getName());
        List<String> subColDesc = colFormats.flexColumnDesc.get(this.getProp().getName());

        // 弹性域字段一般选最上级数据。
        boolean mustInput = Boolean.TRUE.equals(propertys.get("MustInput"));

        // With no sub-columns nothing is written and col comes back unchanged; flexStartCol keeps
        // its earlier value.
        if (subCols.isEmpty()) {
            return col + offset;
        }

        // Example: col=5 with three sub-columns writes headers at 5, 6 and 7, records 5 here, and
        // returns 8.
        flexStartCol = col;// 弹性域开始列
        for (int i = 0; i < subCols.size(); i++) {
            int currCol = col + i;

            // Each cell gets its own copy of the properties, so an InputDesc set for one column
            // does not leak into the others.
            Map<String, Object> cellPropertys = new HashMap<>(propertys);
            // The required-field asterisk goes only on the first column of the group.
            String caption = (i == 0 && mustInput ? "*" : "") + subDisplay.get(i);
            // The description list may be shorter than the column list; columns without a
            // description get no InputDesc.
            if (subColDesc.size() > i) {
                cellPropertys.put("InputDesc", subColDesc.get(i));
            }
            getExportDataConvert().writeColHeader(currCol, caption, cellPropertys);
            // Registered by absolute index; exportSubPropValue reads these back as flexStartCol +
            // offset.
            getExportCols().put(Integer.valueOf(currCol), cellPropertys);
        }

        offset = subCols.size();

        return col + offset;
    }

    /**
     * The single-cell form returns the whole assembled JSONObject; anything that is not a
     * DynamicObject yields null.
     */
    @Override
    public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
        if (value instanceof DynamicObject) {
            return toJSONObject(activeRow, (DynamicObject) value);
        }
        return null;
    }

    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
        if (!(value instanceof DynamicObject)) {
            return;
        }

        // Iteration follows the JSONObject's key order, which decides which dimension lands in
        // which column group.
        JSONObject flexValues = toJSONObject(activeRow, (DynamicObject) value);

        int offset = 0;
        for (Map.Entry<String, Object> flexItem : flexValues.entrySet()) {

            // Checked only before each dimension starts, so a new dimension is not begun once
            // offset reaches the number of registered export columns.
            if (offset < getExportCols().size()) {
                // 导出弹性域字段名称
                writeValue(flexStartCol + offset, flexItem.getKey(), getExportCols().get(flexStartCol + offset));
                offset++;

                // 导出弹性域字段值
                Object flexValue = flexItem.getValue();
                // A basedata dimension fills three columns: display name, then number, then name.
                if (flexValue instanceof Map) {
                    Map<?, ?> flexMap = (Map<?, ?>) flexValue;
                    writeValue(flexStartCol + offset, flexMap.get("number"), getExportCols().get(flexStartCol + offset));// 编码
                    offset++;
                    writeValue(flexStartCol + offset, flexMap.get("name"), getExportCols().get(flexStartCol + offset));// 名称
                    offset++;
                } else {
                    // A text dimension skips the middle column and writes its value in the third,
                    // so every dimension spans three columns.
                    offset++;
                    writeValue(flexStartCol + offset, flexValue, getExportCols().get(flexStartCol + offset));
                    offset++;
                }
            }
        }
    }

    private void exportSubPropValue(DynamicObject activeRow, JSONObject flexValues, int col,
            Map<String, Object> colPropertys) {
        // Columns without a DataKey are not field columns and are left unwritten.
        String flexKey = (String) colPropertys.get("DataKey");
        if (StringUtils.isBlank(flexKey)) {// 非字段列，不处理
            return;
        }

        // A key such as "dim.number" reads flexValues.get("dim"), and when that is a map, takes
        // its "number" entry.
        String[] keys = flexKey.split("\\.");// 可能弹性域下设置了基础资料多层级显示

        Object dataVal = flexValues.get(keys[0]);
        if (dataVal instanceof Map) {
            dataVal = ((Map<?, ?>) dataVal).get(keys[keys.length - 1]);
        }

        // Null becomes an empty string; other values are written through their string form.
        String writeValue = dataVal == null ? "" : dataVal + "";
        writeValue(col, writeValue, colPropertys);
    }

    /**
     * Result maps each dimension's display name to a text value or to a map with "number" and
     * "name"; successful results are cached by the flex value's primary key.
     */
    protected JSONObject toJSONObject(DynamicObject activeRow, DynamicObject value) {
        Object pkValue = value.getPkValue();
        // A hit also refreshes the entry's position in the access-ordered cache.
        JSONObject flexValMap = flexJsonObjs.get(pkValue);
        if (flexValMap != null) { // 不可变，缓存命中
            return flexValMap;
        }

        // Round-trips the object through JSON to get a JSONObject; this raw form is what is
        // returned when no parent basedata is set.
        String json = SerializationUtils.toJsonString(value);
        JSONObject flexJsonObj = JSONArray.parseObject(json);

        FlexProp flexProp = (FlexProp) getProp();
        BasedataProp parentBdProp = (BasedataProp) getContext().getSubMainType()
                .findProperty(flexProp.getBasePropertyKey());

        // The flex field hangs off a basedata field on the same row; its value decides which
        // dimensions apply.
        DynamicObject parentBdObj = (DynamicObject) getRowDataModel(activeRow).getValue(flexProp.getBasePropertyKey());

        // Returned uncached, so the next row with the same key serializes again.
        if (parentBdObj == null) {
            return flexJsonObj;
        }

        // The "value" field of the serialized object is itself a JSON string that maps each
        // dimension key to its stored value.
        @SuppressWarnings("unchecked")
        Map<String, Object> valueMap = (Map<String, Object>) SerializationUtils
                .fromJsonString(flexJsonObj.getString("value"), Map.class);

        // Gives the dimension properties that apply to this parent basedata record.
        FlexEntityType flexEntityType = flexEntityTypeReader.read(flexProp, parentBdProp, parentBdObj);

        flexValMap = new JSONObject();
        for (IDataEntityProperty flexObjectProp : flexEntityType.getProperties()) {
            String name = flexObjectProp.getName();
            // Only names containing "__" are mapped, and the second segment is the lookup key; for
            // example "x__y" reads valueMap.get("y"). Names without "__" are skipped.
            String[] nameSplit = name.split("__");
            if (nameSplit.length > 1) {
                try {
                    // 字段名称是id_不带属性的字段
                    Object baseValue = valueMap.get(nameSplit[1]);
                    if (baseValue == null) {
                        continue;
                    }

                    if (flexObjectProp instanceof BasedataProp) {
                        // An id parsed from JSON as an Integer is widened to Long before the
                        // lookup and the cache key.
                        if (baseValue instanceof Integer) { // 基础资料是整型，需要根据基础资料pkValue转化
                            baseValue = Long.valueOf(((Integer) baseValue).longValue());
                        }
                        BasedataEntityType flexObjectBaseType =
                            (BasedataEntityType) ((BasedataProp) flexObjectProp).getComplexType();

                        DynamicObject basedata = loadFlexBasedataObj(flexProp, flexObjectBaseType, baseValue);

                        String flexValKey = ((BasedataProp) flexObjectProp).getDisplayName().toString();

                        Map<String, Object> flexPropValMap = new HashMap<>();

                        // 1.基础资料名称
                        String namePropKeys = flexObjectBaseType.getNameProperty();
                        if (StringUtils.isNotBlank(namePropKeys)) {
                            List<String> caption = new ArrayList<>();
                            // Multiple name fields are comma-separated; blank values are dropped,
                            // so fields with values "Steel" and "" give the name "Steel".
                            for (String propKey : namePropKeys.split(",")) {
                                Object propV = basedata.get(propKey);
                                if (StringUtils.isNotBlank(propV)) {
                                    caption.add(propV.toString());
                                }
                            }
                            flexPropValMap.put("name", String.join(",", caption));// 名称
                        }

                        // 2.基础资料编码
                        String numPropKey = flexObjectBaseType.getNumberProperty();
                        if (StringUtils.isNotBlank(numPropKey)) {
                            flexPropValMap.put("number", basedata.get(numPropKey));// 编码
                        }

                        // Keyed by display name, so a later dimension with the same display name
                        // replaces an earlier one.
                        flexValMap.put(flexValKey, flexPropValMap);

                    } else if (flexObjectProp instanceof TextProp) {
                        // Text dimensions keep their stored value as is; property types other than
                        // basedata and text are not included.
                        String flexValKey = ((TextProp) flexObjectProp).getDisplayName().toString();
                        flexValMap.put(flexValKey, baseValue);
                    }

                } catch (Exception e) {
                    // A failure in one dimension is logged and the loop moves on, leaving just
                    // that dimension out.
                    log.error(e);
                }
            }
        }

        // Only when stack traces are enabled: logs when the count of stored values differs from
        // the count assembled, for example after skipped or failed dimensions.
        if (Boolean.TRUE == SystemParamServiceHelper.isShowStackTrace()) {
            if (valueMap.size() != flexValMap.size()) {
                StringBuilder sb = new StringBuilder();
                sb.append(ResManager.loadKDString("录入的弹性域数据和组装的弹性域数据不一致：valueMap=", "ExportFlexProp_0",
                    "bos-export", new Object[0])).append(valueMap).append(" <> flexValMap=").append(flexValMap);

                log.error(sb.toString());
            }
        }

        flexJsonObjs.put(pkValue, flexValMap);
        return flexValMap;
    }

    /**
     * Returns the basedata record for id, loading it through a type trimmed to its number and name
     * fields and caching both the type and the record.
     */
    private DynamicObject loadFlexBasedataObj(FlexProp flexProp, BasedataEntityType flexObjectBaseType, Object id) {

        // For example, flex property "f" with basedata type "t" gives the key "f_t".
        String typeKey = flexProp.getName() + "_" + flexObjectBaseType.getName();
        BasedataEntityType refBDType = flexRefBDTypes.get(typeKey);
        if (refBDType == null) {
            String namePropKeys = flexObjectBaseType.getNameProperty();

            // A set, so a field that is both the number and a name field is requested once.
            Set<String> selectedFields = new HashSet<>();

            if (StringUtils.isNotBlank(flexObjectBaseType.getNumberProperty())) {
                selectedFields.add(flexObjectBaseType.getNumberProperty());
            }

            if (!StringUtils.isBlank(namePropKeys)) {
                String[] propKeys = namePropKeys.split(",");
                for (String propKey : propKeys) {
                    if (StringUtils.isNotBlank(propKey)) {
                        selectedFields.add(propKey);
                    }
                }
            }

            refBDType = (BasedataEntityType) EntityMetadataCache
                .getSubDataEntityType(flexObjectBaseType.getName(), selectedFields);

            flexRefBDTypes.put(typeKey, refBDType);
        }

        // Records are grouped by extend name when the trimmed type has one, otherwise by type
        // name.
        String subExtName = StringUtils.isBlank(refBDType.getExtendName()) ? refBDType.getName()
                : refBDType.getExtendName();

        if (!flexBasedataObjs.containsKey(subExtName)) {
            flexBasedataObjs.put(subExtName, new HashMap<Object, DynamicObject>());
        }

        if (flexBasedataObjs.get(subExtName).containsKey(id)) {
            return flexBasedataObjs.get(subExtName).get(id);
        }

        // The result is stored even if the lookup returns nothing, so containsKey keeps the same
        // id from being queried again.
        DynamicObject basedata = BusinessDataServiceHelper.loadSingleFromCache(id, refBDType);
        flexBasedataObjs.get(subExtName).put(id, basedata);
        return basedata;
    }

    /**
     * 根据弹性域字段和基础资料字段值获取弹性域实体
     */
    class FlexEntityTypeReader {
        /**
         * Flex types keyed by flex property name, base property name and base record id; lives as
         * long as the reader, which initialize replaces.
         */
        private Map<FlexPropInfo, FlexEntityType> flexTypes = new HashMap<FlexPropInfo, FlexEntityType>();
        private String billEntityNumber;

        public FlexEntityTypeReader(String billEntityNumber) {
            this.billEntityNumber = billEntityNumber;
        }

        /**
         * Resolves which dimensions apply to the referenced basedata record and builds the
         * matching flex entity type, caching it per key.
         */
        public FlexEntityType read(FlexProp flexProp, BasedataProp refBaseProp, DynamicObject refBaseValue) {
            Object baseId = refBaseValue.get("id");

            // The key uses the referencing record's own id, taken before any master substitution,
            // so records that share a master still get separate entries.
            FlexPropInfo item = new FlexPropInfo(flexProp.getName(), refBaseProp.getName(), baseId);
            FlexEntityType flexEntityType = flexTypes.get(item);
            if (flexEntityType != null) {
                return flexEntityType;
            }

            // By default the dimensions come from the referenced basedata's own entity number and
            // flex property.
            BasedataEntityType baseEntityType = (BasedataEntityType) refBaseProp.getComplexType();
            String relateBDEntityNumber = baseEntityType.getName();
            String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();

            // 若引用的是master基础资料, 则读组织对应master基础资料的弹性域属性
            if (StringUtils.isBlank(baseEntityType.getFlexProperty())
                    && baseEntityType.getMasteridType() == 2) {
                // For a basedata without its own flex property and with master-id type 2, the
                // master type's flex property, entity number and master record id are used
                // instead; if the master value is empty, the original id stays.
                BasedataProp masterProp =
                    (BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName());
                relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
                relateBDEntityNumber = masterProp.getBaseEntityId();
                DynamicObject refBDMasterVal =
                        (DynamicObject) refBaseValue.get(baseEntityType.getMasteridPropName());
                if (refBDMasterVal != null) {
                    baseId = refBDMasterVal.get("id");
                }
            }

            // 比较缓存的弹性域维度与数据库查询的弹性域维度
            List<Long> oldFlexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, baseId,
                    relateBDFlexPropertyKey);
            // Only this second list, queried with the extra true argument, builds the type; the
            // first is used solely for the size comparison logged below.
            List<Long> flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, baseId,
                    relateBDFlexPropertyKey, true);
            if (Boolean.TRUE == SystemParamServiceHelper.isShowStackTrace()) {
                if (oldFlexPropertyIds.size() != flexPropertyIds.size()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ResManager.loadKDString("缓存的弹性域维度与数据库存储的不一致：", "ExportFlexProp_1", "bos-export",
                        new Object[0])).append(oldFlexPropertyIds).append(" != ").append(flexPropertyIds);
                    log.error(sb.toString());
                }
            }

            // The type is built for the bill entity number passed at construction, the flex
            // property and its flex type id, with the resolved dimension ids.
            flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(billEntityNumber, flexProp.getName(),
                flexProp.getFlexTypeId(), flexPropertyIds);
            this.flexTypes.put(item, flexEntityType);
            return flexEntityType;
        }

    }

    /**
     * Value key for the flex-type cache: two instances are equal when flex property name, base
     * property name and base id are all equal, with nulls matching nulls.
     */
    class FlexPropInfo {
        private String flexPropName;
        private String refBasePropName;
        private Object refBaseId;

        public FlexPropInfo(String flexPropName, String refBasePropName, Object refBaseId) {
            this.flexPropName = flexPropName;
            this.refBasePropName = refBasePropName;
            this.refBaseId = refBaseId;
        }

        public String getFlexPropName() {
            return flexPropName;
        }

        public String getRefBasePropName() {
            return refBasePropName;
        }

        public Object getRefBaseId() {
            return refBaseId;
        }

        @Override
        public String toString() {
            return String.format("{flexProp=%s, baseProp=%s, baseId=%s}", flexPropName, refBasePropName, refBaseId);
        }

        /**
         * Combines the same three fields as equals with the usual 31 multiplier, counting null as
         * 0, so equal keys hash alike.
         */
        @Override
        public int hashCode() {
            int hashcode = 1;
            hashcode = 31 * hashcode + (flexPropName == null ? 0 : flexPropName.hashCode());
            hashcode = 31 * hashcode + (refBasePropName == null ? 0 : refBasePropName.hashCode());
            hashcode = 31 * hashcode + (refBaseId == null ? 0 : refBaseId.hashCode());
            return hashcode;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FlexPropInfo)) {
                return false;
            }

            FlexPropInfo other = (FlexPropInfo) obj;
            if (!equalsValue(flexPropName, other.getFlexPropName())) {
                return false;
            }
            if (!equalsValue(refBasePropName, other.getRefBasePropName())) {
                return false;
            }
            if (!equalsValue(refBaseId, other.getRefBaseId())) {
                return false;
            }
            return true;
        }

        /**
         * Null-safe comparison; refBaseId compares with the id's own equals, so a Long and an
         * Integer with the same number do not match.
         */
        private boolean equalsValue(Object v1, Object v2) {
            if (v1 == null) {
                return v2 == null;
            }
            return v1.equals(v2);
        }
    }

    /**
     * Access-ordered (third constructor argument true), so gets as well as puts move an entry to
     * the young end and eviction drops the least recently used.
     */
    private Map<Object, JSONObject> flexJsonObjs =
        new LinkedHashMap<Object, JSONObject>(FLEX_JSON_OBJ_MAX_SIZE, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, JSONObject> eldest) {
                // Runs after each insert; once an insert pushes the size to 1001, the eldest entry
                // is removed and the size is back to 1000.
                return size() > FLEX_JSON_OBJ_MAX_SIZE;
            }
        };
    /**
     * A compile-time constant, so its value is inlined into the initializer above even though it
     * is declared later.
     */
    private static final int FLEX_JSON_OBJ_MAX_SIZE = 1000;
}
