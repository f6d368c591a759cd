package kd.bos.servicehelper.print.dataprovider;

import com.alibaba.fastjson.JSON;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataParameter;
import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSortItem;
import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSource;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.entity.plugin.args.BeforeLoadDataArgs;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.list.query.Mapper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.service.dataprovider.typeparse.AbstractTypeParser;
import kd.bos.print.service.dataprovider.typeparse.TypeParserFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.IWorkflowService;

/**
 * Extends BaseDataProvider and reads all its context from inherited getters: page id, main entity
 * type, primary key list, per-source custom fields, filter expressions, workflow parameters and
 * plugin proxy.
 */
public class QueryDataProvider extends BaseDataProvider{
    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(QueryDataProvider.class);
    // 字段类型解析器集合
    private Map<String, List<AbstractTypeParser>> parserMap = new HashMap<String, List<AbstractTypeParser>>(16);



    /**
     * Singleton helper used only by getRefEntityObjs, which needs it to list an entity's
     * properties, to expand one loaded object into a list and to build the referenced-entity
     * result rows.
     */
    private QueryDataProviderHelper queryDataProviderHelper = QueryDataProviderHelper.getInstance();

    /**
     * No-argument form; no page id, entity type, custom field map or plugin proxy is passed to the
     * base class.
     */
    public QueryDataProvider(){
    }

    /**
     * Passes the page id, main entity, per-source custom field sets and plugin proxy to the base
     * class, but no custom dynamic object types; getData checks getCustomDynamicObjectTypes for
     * null before it reads that map.
     */
    public QueryDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap, PrintServicePluginProxy pluginProxy){
        super(pageId, mainEntityType, customFieldsMap, pluginProxy);
    }

    /**
     * Also passes per-source custom DynamicObjectType objects, which getData hands to the plugin's
     * custom print data event under the matching source id.
     */
    public QueryDataProvider(String pageId, MainEntityType mainEntityType, Map<String, Set<String>> customFieldsMap, PrintServicePluginProxy pluginProxy,Map<String, DynamicObjectType> customDynamicObjectTypes){
        super(pageId, mainEntityType, customFieldsMap, pluginProxy,customDynamicObjectTypes);
    }

    /**
     * 表体数据缓存
     */
    private  Map<String,DynamicObjectCollection> entryDatas=new HashMap<>(16);
    /**
     * 表体第几次循环
     */
    private  Map<String,Integer> entryTime=new HashMap<>(16);
    /**
     * Block size for entry queries in getEntityObjs: when more than 500 primary keys are printed,
     * entries are read for at most 500 parent keys per query, and entryTime records the number of
     * the next block to load.
     */
    private  static  final int   NUM=500;
    /**
     * Entry point for each data source. Fixed ids are tested first, then dsType, then whether the
     * id is the main entity or one of its entry properties. The list stays empty if the plugin
     * cancels, if nothing matches, or if there are no primary keys or the main entity has no
     * alias. The custom print data event still runs after a cancel, so a plugin can supply all
     * rows itself.
     */
    @Override
    public List<DynamicObject> getData(R1PrintDataSource dataSource) throws Exception{
        List<DynamicObject> dataEntities = new ArrayList<DynamicObject>() ;
        boolean isCancelLoadData = false;
        // The before-load event carries the source id. Setting cancel skips every loader below but
        // not the custom data event at the end.
        if(getPluginProxy() != null) {
            BeforeLoadDataArgs bargs = new BeforeLoadDataArgs(false, dataSource.getId());
            getPluginProxy().fireBeforeLoadData(bargs);
            //加载数据前事件是否取消
            isCancelLoadData = bargs.isCancel();
        }


        if(!isCancelLoadData) {
            // The fixed source ids are tested before dsType, so a workflow or attachment source is
            // routed by its id whatever its type code is.
            if(dataSource.getId().equals("workflow.approveline")) {
                log.info("打印： 按审批线路打印，开始读取数据");
                //"workflow.approveline" -按审批线路获取数据
                dataEntities = getApproveLineObjs(dataSource);
            }else if(dataSource.getId().equals("attachpanel")) {
                //附件面板附件
                dataEntities = getAttachPanelObjs(dataSource);
            }else if(dataSource.getId().equals("workflow.activity")) {
                //按节点打印
                log.info("打印： 按节点打印，开始读取数据");
                dataEntities = getWorkflowActivityObjs(dataSource);
            }else if("7".equals(dataSource.getDsType())) {
                // Query-entity sources read the entity named by getQueryEntityId instead of the
                // main entity, with their own key typing.
                dataEntities = getQueryEntityObjs(dataSource);
            }else if("9".equals(dataSource.getDsType())){
                // Referenced-entity sources; the part of the id before any colon names the entity
                // to load.
                dataEntities = getRefEntityObjs(dataSource);
            }else if(getPkIds() !=null && !getPkIds().isEmpty() && StringUtils.isNotEmpty(getMainEntityType().getAlias())) {
                //数据源为主实体时查询单据头，否则按表体属性查询
                if(getMainEntityType().getName().equals(dataSource.getId())) {
                    // The source id equals the main entity name, so the header rows are read for
                    // every primary key.
                    dataEntities =  getMainEntityObjs(dataSource);
                }else {
                    // Otherwise the id is looked up as a property of the main entity. An id that
                    // is not a property leaves the list empty.
                    IDataEntityProperty prop = getMainEntityType().findProperty(dataSource.getId());
                    //根据数据源标识查找表体属性
                    if(prop != null) {
                        // SubEntryProp is tested first. Any other property found is cast to
                        // EntryProp, so for an id that resolves to some other property type the
                        // cast fails with a ClassCastException.
                        if(prop instanceof SubEntryProp) {
                            //子单据体
                            dataEntities = getSubEntityObjs(dataSource,(SubEntryProp)prop);
                        }else {
                            //表体数据实体与单据实体直接关联  ,主从表实体
                            dataEntities = getEntityObjs(dataSource,(EntryProp)prop);
                        }
                    }

                }
            }
        }
        // Runs after loading whether or not it was cancelled. The plugin receives the current
        // rows, and the list it returns replaces them, including with null if the plugin sets
        // that.
        if(getPluginProxy() != null) {
            boolean isMainDs = false;
            // dsType "1" is passed to the plugin as the main-data-source flag; every other value
            // passes false.
            if("1".equals(dataSource.getDsType())) {
                isMainDs = true;
            }
            QFilter filter = null;
            R1PrintDataParameter parms= dataSource.getAssociateParameter();
            // The associate value, turned into a string or left null, becomes an equality filter
            // on the associate field, so the plugin gets the same foreign-key condition the loader
            // used.
            if(parms !=null) {
                Object fkValue = parms.getValue() == null ? null : parms.getValue().toString();
                filter = new  QFilter(parms.getAssociateField(),"=",fkValue);
            }
            Set<String> customFields = getCustomFieldsMap().get(dataSource.getId());
            Map<String, DynamicObjectType> customDynamicObjectTypes=this.getCustomDynamicObjectTypes();
            DynamicObjectType dynamicObjectType = null;
            if(customDynamicObjectTypes != null) {
                dynamicObjectType = customDynamicObjectTypes.get(dataSource.getId());
            }
            CustomPrintDataEntitiesArgs customArgs  = null;
            Object pkId = null;
            // Only the first primary key goes in as the single pkId; the whole list is passed
            // separately through setPkIds.
            if(getPkIds()!=null && !getPkIds().isEmpty()) {
                pkId = getPkIds().get(0);
            }
            customArgs =  new CustomPrintDataEntitiesArgs(this,getPageId(),pkId,dataSource.getId(),customFields,filter,isMainDs,dynamicObjectType);
            customArgs.setPkIds(this.getPkIds());
            customArgs.setDataEntities(dataEntities);
            // The plugin context is set to the main entity type just before the event, so plugin
            // code sees that entity whichever source is being printed.
            getPluginProxy().setContext(getMainEntityType());
            getPluginProxy().fireCustomPrintDataEntities(customArgs);

            dataEntities = customArgs.getDataEntities();
        }
        return dataEntities;
    }

    /**
     * Loads rows of another entity linked through the associate field. It normalises the key
     * value, maps prefixed used fields to query fields, adds the main org, and queries through the
     * cache only when the source has a filter condition; without one the result is empty. Each
     * loaded object is expanded into a list, formatted by a NumberFormatProvider and passed
     * through the special field parsers.
     */
    private List<DynamicObject> getRefEntityObjs(R1PrintDataSource dataSource)  throws Exception{
        List<DynamicObject> result =new ArrayList<DynamicObject>();
        String dataSourceId=dataSource.getId();
        // An id such as "abc:x" keeps only "abc" for the metadata lookup, so several sources can
        // point at the same entity.
        if(dataSource.getId().contains(":")) {
            dataSourceId= StringUtils.substringBefore(dataSource.getId(),":");
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(dataSourceId);
        R1PrintDataParameter parms = dataSource.getAssociateParameter();

        Object fkValue= null;
        // When the associate field is the primary key, the raw value is typed by the key's SQL
        // type: BIGINT gives Long, INTEGER gives Integer and anything else gives String. For
        // example, "1001" becomes 1001L for a BIGINT key.
        if(parms.getAssociateField().equals("id")) {
            int bdType = entityType.getPrimaryKey().getDbType();
            //主键是否long类型
            if(bdType == Types.BIGINT) {
                Long bigValue = Long.valueOf(parms.getValue().toString());
                fkValue = bigValue;
            }else  if(bdType == Types.INTEGER) {
                fkValue = Integer.valueOf(parms.getValue().toString());
            }else {
                fkValue = parms.getValue().toString();
            }
        }else {
            fkValue= parms.getValue();
        }
        // A Variant is unwrapped to its real value, and a DynamicObject inside it to its pk value.
        // Any other value, including the Long or Integer just made, is turned back into a String
        // here and typed again below from the associate property.
        if(fkValue instanceof Variant) {
            fkValue=((Variant)fkValue).getRealValue();
            if(fkValue instanceof DynamicObject){
                fkValue=((DynamicObject)fkValue).getPkValue();
            }
        }else {
            fkValue=fkValue.toString();
        }
        //实体所有属性
        HashMap<String,IDataEntityProperty> propertyMap=queryDataProviderHelper.getAllProperties(entityType);
        //实际使用的字段
        Set<String> newUsedFields=new HashSet<>();
        //查询加载字段
        Set<String> queryFieldSet=new HashSet<>();
        // 字段格式化元数据
        List<FmtField> fmtFields = new ArrayList<>();
        // Only used fields that contain a dot are handled. The text after the first dot is the
        // entity-relative name, e.g. "src.customer.name" gives "customer.name", and it is always
        // kept in newUsedFields.
        for (String uf:dataSource.getUsedFields()){
            if(uf.contains(".")) {
                String str = StringUtils.substringAfter(uf, ".");
                newUsedFields.add(str);
                //引用字段需要查询
                if (!propertyMap.containsKey(str) && str.contains(".")) {
                    //查基础资料“.”后面子字段，格式：FBillCustomer.fcreator.fname
                    str= str.substring(0, str.lastIndexOf("."));
                    // At most two trailing segments are cut, each only if the shorter name still
                    // is not a property. For example, "customer.creator.name" becomes
                    // "customer.creator" and then "customer".
                    if (!propertyMap.containsKey(str) && str.contains(".")) {
                        //再取上一级字段
                        str= str.substring(0, str.lastIndexOf("."));
                    }
                }
                // Only a name that resolves to a property is queried; unresolved names stay in
                // newUsedFields for the result builder.
                if (propertyMap.containsKey(str)){
                    queryFieldSet.add(str);
                    IDataEntityProperty property=propertyMap.get(str);
                    // Decimal fields other than print counts get a FmtField tied to their control
                    // property, and that control property is queried too, so the format provider
                    // can read it when it resolves the precision.
                    if(property instanceof DecimalProp && !(property instanceof PrintCountProp)) {
                        DecimalProp decimalProp=(DecimalProp)property;
                        //设置字段的格式化元数据
                        FmtField fmtField = new FmtField(property, property.getName(), decimalProp.getControlPropName());
                        fmtFields.add(fmtField);
                        if(StringUtils.isNotBlank(decimalProp.getControlPropName())) {
                            queryFieldSet.add(decimalProp.getControlPropName());
                        }
                    }
                    // 处理动态属性
                    if (property instanceof ItemClassProp){
                        ItemClassProp itemClassProp = (ItemClassProp) property;
                        // 获取动态属性的类型
                        String typePropName = itemClassProp.getTypePropName();
                        // When the dynamic property sits under a parent type, its type field is
                        // qualified with the parent's name, e.g. "entry.typefield", so that the
                        // query can resolve it.
                        if (property.getParent() != null){
                            typePropName = property.getParent().getName() + "." + typePropName;
                        }
                        queryFieldSet.add(typePropName);
                    }
                }

                // A seq field is added only when the full prefixed used-field name is itself a
                // property key.
                if(uf.contains(".seq") &&propertyMap.containsKey(uf) ) {
                    queryFieldSet.add(uf);
                }
            }
        }
        // An associate field written as "a&b" keeps only "b", both for the property lookup and for
        // the filter.
        String associateField=parms.getAssociateField();
        if(associateField.contains("&")){
            associateField = StringUtils.substringAfter(associateField, "&");
        }
        //类型转换
        DynamicProperty associate=entityType.getProperty(associateField);
        try{
            // The value is typed a second time from the associate property's own db type, which
            // adds DECIMAL to BigDecimal; a non-FieldProp keeps the String from above. A value
            // that fails to parse is logged, set to null, and leads to an empty result.
            if(associate instanceof FieldProp){
                int dbType=((FieldProp)associate).getDbType();
                if(dbType== Types.BIGINT) {
                    Long bigValue = Long.valueOf(fkValue.toString());
                    fkValue = bigValue;
                }else  if(dbType== Types.INTEGER) {
                    fkValue = Integer.valueOf(fkValue.toString());
                }else if(dbType== Types.DECIMAL) {
                    fkValue = new BigDecimal(fkValue.toString());
                }else {
                    fkValue = fkValue.toString();
                }
            }
        }catch(Exception e) {
            fkValue=null;
            log.error(e);
        }
        if (fkValue == null){
            return new ArrayList<>(0);
        }
        // 查询组织字段
        String mainOrg=entityType.getMainOrg();
        // The main org is always queried when the entity has one. If "org.id" was not yet a used
        // field, both "org.id" and "org" are added so the result builder fills them.
        if(StringUtils.isNotBlank(mainOrg)){
            queryFieldSet.add(mainOrg);
            String key=mainOrg+".id";
            if(newUsedFields.add(key)){
                newUsedFields.add(mainOrg);
            }
        }

        // With no filter condition nothing is loaded, and the method returns the empty list
        // created at the start.
        FilterCondition filterCondition = dataSource.getFilterCondition();
        if (filterCondition != null){
            QFilter[] filters = new QFilter[2];
            // Two filters are applied together: an "in" test on the associate field with the typed
            // value, and the template's filter condition built against this entity's metadata.
            filters[0] = new QFilter(associateField, "in", fkValue);
            FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition, true);
            filterBuilder.buildFilter(true);
            filters[1] = filterBuilder.getQFilter();

            // The queried fields are joined with commas for the cache load; each returned object
            // is then processed separately and appended to the result.
            String queryFields = String.join(",", queryFieldSet);
            //通过缓存获取基础资料数据
            Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache(entityType.getName(), queryFields,
                    filters);
            // Display language comes from the main entity's print language setting, not from the
            // referenced entity.
            Lang printLang = getPrintLang(getMainEntityType().getName());
            for (DynamicObject dynamicObject : dataMap.values()) {
                List<DynamicObject> list = queryDataProviderHelper.toListDynamicObject(dynamicObject);


                // The collection is typed by a clone of the first item's type, so this relies on
                // toListDynamicObject returning at least one item. The provider receives the
                // format fields, the collection and the loaded object so that it can resolve
                // precisions.
                DynamicObjectCollection collection = new DynamicObjectCollection((DynamicObjectType)list.get(0).getDynamicObjectType().clone(), null);
                collection.addAll(list);
                NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields,collection,  dynamicObject);

                list=queryDataProviderHelper.buildRefEntityResult(list, newUsedFields, printLang,numberFormatProvider);

                // Special field parsing is given queryFieldSet, the entity-relative names, rather
                // than the prefixed used fields of the source.
                parseSpecialField(queryFieldSet, list, entityType);

                result.addAll(list);
            }

        }

        return result;
    }

    /**
     * Reads the main entity's header rows for all primary keys, or one row with no filter when
     * there are none. It sorts them into primary key order, runs special field parsing and returns
     * formatted clones, while setDataEntities keeps the raw collection.
     */
    private List<DynamicObject> getMainEntityObjs(R1PrintDataSource dataSource) throws R1PrintDataException {
        ORM orm = ORM.create();
        //获取消息国际化语言
        Lang printLang = getPrintLang(getMainEntityType().getName());
        orm.hint().setLang(printLang);

        List<DynamicObject> objs = new ArrayList<DynamicObject>();

        Set<String> tempField = dataSource.getUsedFields();

        // Union fields are selected together with the used fields before both are widened by
        // extendFilterFields.
        tempField.addAll(dataSource.getUnionFields());

        Set<String>filterFields = extendFilterFields(tempField);
        String mainOrg=getMainEntityType().getMainOrg();
        if(StringUtils.isNotEmpty(mainOrg) && !filterFields.contains(mainOrg)){
            filterFields.add(getMainEntityType().getMainOrg());
        }

        if(this.getPkIds() !=null && !this.getPkIds().isEmpty()) {
            // With keys present, all rows come from one query filtered by "id in". "id" is
            // selected so that the sort below can find each row's key.
            QFilter[] filters = new QFilter("id","in",this.getPkIds()).toArray();
            filterFields.add("id");
            String selectFields = filterFields.stream().collect(Collectors.joining(","));
            log.info("对于源单据的单据头字段进行orm查询，被查询的有以下字段  ：" + selectFields);
            objs = orm.query(getMainEntityType().getName(),selectFields,filters);
        }else {
            String selectFields = filterFields.stream().collect(Collectors.joining(","));
            log.info("对于源单据的单据头字段进行orm查询，被查询的有以下字段  ：" + selectFields);
            // Without keys, queryOne with a null filter fetches a single row of the entity, and
            // that result is added even if it is null.
            DynamicObject oneObject = orm.queryOne(getMainEntityType().getName(),selectFields,null);
            objs.add(oneObject);
        }
        try{
            List<Object> idList = this.getPkIds();
            // Sorts rows by the position of their pk in getPkIds, so they print in the order the
            // keys were given; keys [7,3] put row 7 first. Any exception during sorting is logged
            // and the unsorted order is kept.
            Collections.sort(objs, new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    int s1index = idList.indexOf(o1.getPkValue());
                    int s2index = idList.indexOf(o2.getPkValue());
                    return  s1index > s2index ? (1) : (-1);
                }
            });
        }catch(Exception ex){
            log.error("列表打印排序错误：" + ex);
        }

        DynamicObjectCollection col;
        try {
            // A clone of the main entity type backs the collection, and a clone failure is
            // rethrown as a KDException.
            col = new DynamicObjectCollection((DynamicObjectType)getMainEntityType().clone(),null);
        } catch (CloneNotSupportedException e) {
            throw  new KDException(e,BosErrorCode.bOS,e.getMessage());
        }
        //设置值
        col.addAll(objs);
        // The parsers run on the raw rows before formatting, so the clones made in
        // rebuildFormatedObjects carry the parsed values.
        parseSpecialField(dataSource.getUsedFields(), col, getMainEntityType());
        List<DynamicObject> results = col;
        if(!col.isEmpty()){
            // Format metadata covers only decimal fields in the widened set. The first row is
            // passed as both head and parent to the format providers.
            List<FmtField> fmtFields = getFmtFields(col.getDynamicObjectType(), filterFields);
            try {
                results = rebuildFormatedObjects(col.get(0),col.get(0),col,(DynamicObjectType) col.getDynamicObjectType().clone(), fmtFields);
            } catch (CloneNotSupportedException e) {
                throw  new KDException(e,BosErrorCode.bOS);
            }
            this.setDataEntities(col);
        }
        return results;
    }

    //表体实体通过外键取表体数据
    private List<DynamicObject> getEntityObjs(R1PrintDataSource dataSource,EntryProp entryProp)  throws SyntaxErrorException{
        // Returns one parent's entry rows. Entries of the main entity are loaded for a block of up
        // to 500 primary keys and cached per source id, and then the row whose id equals this
        // call's associate value is picked. Later calls for keys in the same block are served from
        // the cache.
        List<DynamicObject> results = new ArrayList<>();
        // A used-field set of exactly two entries returns an empty list before any query or cache
        // change.
        if (dataSource.getUsedFields().size()==2){
            return  results;
        }
        R1PrintDataParameter parms = dataSource.getAssociateParameter();

        if(parms.getValue()==null){
            log.error("打印：查询单据体时传入参数为null，直接返回空数据包");
            return  results;
        }
        // The associate value is typed like the main entity's primary key, so that equals below
        // can compare it with getPkIds and row ids; Long 5 would not match Integer 5.
        int bdType = getMainEntityType().getPrimaryKey().getDbType();
        Object fkValue;
        if(bdType == Types.BIGINT) {
            Long bigValue = Long.valueOf(parms.getValue().toString());
            fkValue = bigValue;
        }else if(bdType == Types.INTEGER) {
            fkValue = Integer.valueOf(parms.getValue().toString());
        }else {
            fkValue = parms.getValue().toString();
        }
        // Position of this key in getPkIds. If the key is absent it stays 0, which puts the call
        // in the first block.
        float fkIndex=0;
        for (int i=0;i<this.getPkIds().size();i++){

            if(this.getPkIds().get(i).equals(fkValue)){
                fkIndex=i;
                break;
            }
        }
        List<Object> pKIds=this.getPkIds();

        //分页
        if(this.getPkIds().size()>NUM){
            if(fkIndex/NUM<1){
                pKIds=this.getPkIds().subList(0,NUM);
                entryTime.put(dataSource.getId(),1);

            }
            else {
                if( (int)(fkIndex/NUM) ==entryTime.get(dataSource.getId())){
                    entryDatas.remove(dataSource.getId());
                    // The last block stops at the list size; with 1234 keys, block 2 covers
                    // positions 1000 to 1233, because 1500 exceeds 1234.
                    if((((int)(fkIndex/NUM) )+1)*NUM<=this.getPkIds().size()){
                        pKIds=this.getPkIds().subList( (int)(fkIndex/NUM)*NUM,( ((int)(fkIndex/NUM) )+1)*NUM );
                    }else {
                        pKIds=this.getPkIds().subList( (int)(fkIndex/NUM)*NUM,( ( this.getPkIds().size() ) ));
                    }
                    entryTime.put(dataSource.getId(),((int)(fkIndex/NUM)+1));
                }
            }
        }
        // The entry's own entity type, used only to see whether it has a seq property to order by.
        EntityType curEntryType = getMainEntityType().getAllEntities().get(dataSource.getId());

        //多列排序
        List<String> orderBys = new ArrayList();
        Set<String> filterFields = extendFilterFields(dataSource.getUsedFields(),entryProp);
        R1PrintDataSortItem[] sortItems = dataSource.getSortFields();
        // Each sort item becomes "source.field asc" or "desc", with sort type 0 meaning asc. A
        // field already given as "source.seq" is used as written, and every sort field is also
        // selected.
        for(int i = 0; i < sortItems.length; i++) {
            R1PrintDataSortItem item = sortItems[i];
            if(StringUtils.isNotBlank(item.getSortField())) {
                String seqFullName = dataSource.getId() + ".seq";
                String sortFld = item.getSortField().equalsIgnoreCase(seqFullName) ? item.getSortField() : dataSource.getId() + "." + item.getSortField();
                String sortType = item.getSortType() == 0 ? "asc" : "desc";
                String by = sortFld + " " +sortType;
                orderBys.add(by);
                filterFields.add(sortFld);
            }
        }
        // When the entry has seq, ascending seq follows the user's sort items as a tie-breaker or
        // is used alone, giving for example "entry.amount desc,entry.seq asc".
        IDataEntityProperty seqProp = curEntryType.getProperty("seq");
        String bySeq = "";
        if(seqProp != null) {
            String orderStr = dataSource.getId() + ".seq";
            bySeq = orderStr + " asc";

            filterFields.add(orderStr);
        }

        String orderByStr = bySeq;
        if(!orderBys.isEmpty()) {
            if(StringUtils.isNotBlank(bySeq)) {
                orderBys.add(bySeq);
            }
            orderByStr = StringUtils.join(orderBys.toArray(), ",");
        }
        ORM orm = ORM.create();
        // 获取消息国际化语言
        Lang printLang = getPrintLang(getMainEntityType().getName());
        orm.hint().setLang(printLang);
        // Filters the associate field over the whole key block, not just this key, so that one
        // query serves every parent in the block.
        QFilter filter = new QFilter(parms.getAssociateField(),"in",pKIds);

        String selectFields = filterFields.stream().collect(Collectors.joining(","));
        log.info("对于源单据的单据体字段进行orm查询，被查询的有以下 字段： " + selectFields);

        // The main org is appended to the select string after logging and is not added to
        // filterFields, so getFmtFields never sees it.
        String mainOrg = getMainEntityType().getMainOrg();
        if(StringUtils.isNotEmpty(mainOrg) && !filterFields.contains(mainOrg)){
            selectFields = selectFields +  "," + getMainEntityType().getMainOrg();
        }
        DynamicObjectCollection objs =new DynamicObjectCollection();
        // A cached block for this source is reused without querying, and only the first row whose
        // id equals this key is kept.
        if( entryDatas.get(dataSource.getId())!=null){
            for (DynamicObject o : entryDatas.get(dataSource.getId())) {
                if(o.get("id").equals(fkValue)){
                    objs.add(o);
                    break;
                }
            }
        }else {
            QFilter[] filters = null;
            // The source's custom filter expressions, if any, are combined with the key filter in
            // one array.
            QFilter[] customFilters = getCustomFilters(dataSource.getId());
            if(customFilters!=null && customFilters.length > 0){
                QFilter[] arr1 = new QFilter[] { filter };
                filters = Stream.concat(Arrays.stream(arr1), Arrays.stream(customFilters)).toArray(QFilter[]::new);
            }else {
                filters = new QFilter[] { filter };
            }

            DynamicObjectCollection allObjs =orm.query(getMainEntityType().getName(),selectFields,filters,orderByStr);
            // The whole block is cached under the source id before this key's row is picked, so
            // later keys in the block skip the query.
            entryDatas.put(dataSource.getId(),allObjs);
            for (DynamicObject o : allObjs) {
                if(o.get("id").equals(fkValue)){
                    objs.add(o);
                    break;
                }
            }
        }

        // Parsing uses the used fields as given, not the widened set.
        parseSpecialField(dataSource.getUsedFields(), objs, getMainEntityType());
        if(objs != null && !objs.isEmpty()) {
            // The entry collection of the matched header row is formatted, with that row acting as
            // head and parent; the row is stored with setDataEntity and its raw entries with
            // setDataEntities.
            DynamicObjectCollection entryObjs = objs.get(0).getDynamicObjectCollection(dataSource.getId());
            List<FmtField> fmtFields = getFmtFields(entryObjs.getDynamicObjectType(), filterFields);
            try {
                results =  rebuildFormatedObjects(objs.get(0),objs.get(0),entryObjs,(DynamicObjectType) entryObjs.getDynamicObjectType().clone(), fmtFields);
            } catch (CloneNotSupportedException e) {
                throw  new KDException(e,BosErrorCode.bOS);
            }
            this.setDataEntities(entryObjs);
            this.setDataEntity(objs.get(0));
        }
        return results;
    }

    /**
     * Turns this source's filter expression strings from getFilterExps into QFilters with
     * QFilter.of. It returns null, not an empty array, when there are none, which getEntityObjs
     * checks for.
     */
    private QFilter[] getCustomFilters(String dsName) {
        QFilter[] qFilters = null;
        if(getFilterExps() != null) {
            List<String> filterExps = getFilterExps().get(dsName);
            if(filterExps != null && filterExps.size() > 0) {
                List<QFilter> customFilters = filterExps.stream().map(str -> QFilter.of(str)).collect(Collectors.toList());
                qFilters = customFilters.toArray(new QFilter[customFilters.size()]);
            }
        }
        return qFilters;
    }

    /**
     * Fetches approval comments from the workflow service for the business key held in the
     * associate value, and turns them into DynamicObjects whose properties come from the service's
     * approval record metadata. Missing parameters, a failed call or an empty reply give an empty
     * list.
     */
    private List<DynamicObject> getApproveLineObjs(R1PrintDataSource dataSource){
        List<DynamicObject> results = new ArrayList<>();
        R1PrintDataParameter parms = dataSource.getAssociateParameter();
        if(parms ==null || parms.getValue() ==null) {
            log.debug("没有获取到审批线路数据， parms为空。");
            return results;
        }// 审批路线打印数据 原生类型
        List<Map<String,String>> lstWfData = new ArrayList<>();
        if(parms != null && parms.getValue() != null) {
            // Defaults apply wherever the workflow parameters lack an entry: type "all", order
            // "default", submit records left out and images included.
            String type = "all";
            String orderType = "default";
            boolean includeSubmit = false;
            boolean includeImage = true;
            Map<String, Object> wfParams = getWorkFlowParams();
            if(wfParams!= null && !wfParams.isEmpty()) {
                // Blank or missing values keep the defaults. Flags are parsed from their string
                // form, so any value other than "true", in any case, gives false.
                if(StringUtils.isNotBlank(wfParams.get("approveline"))){
                    type = wfParams.get("approveline").toString();
                }
                if(StringUtils.isNotBlank(wfParams.get("ordertype"))){
                    orderType = wfParams.get("ordertype").toString();
                }
                Object temp = wfParams.get("includesubmit");
                if(temp != null) {
                    includeSubmit = Boolean.parseBoolean(String.valueOf(temp));
                }
                Object value = wfParams.get("includeimage");
                if(value != null){
                    includeImage = Boolean.parseBoolean(String.valueOf(value));
                }
            }
            try {
                Map<String, Object> printParam = new HashMap<String, Object>(3);
                printParam.put("order",orderType);
                printParam.put("includeUserTask",includeSubmit);
                printParam.put("includeSSCImageUpload",includeImage);
                // Errors are logged at debug level and leave the list empty, so printing goes on
                // without approval lines.
                lstWfData= (List<Map<String,String>>)WorkflowServiceHelper.getPrintCommentWithParam(parms.getValue().toString(),type,printParam);
                if (lstWfData!=null){
                    StringBuilder requestParams= new StringBuilder();
                    requestParams.append("请求参数：【businessKey:").append(parms.getValue().toString()).append(",type:").append(type).append(",printParam:").append(JSON.toJSONString(printParam)).append("】");
                    log.info("获取审批路线数据："+requestParams.toString()
                            +"|||||返回结果:"+JSON.toJSONString(lstWfData));
                }
            }catch(Exception e) {
                log.debug("没有获取到审批线路数据， businessKey："+parms.getValue().toString()+e.getCause()+ Arrays.toString(e.getStackTrace()));
            }
        }
        if(lstWfData !=null && !lstWfData.isEmpty()) {
            IWorkflowService workflowService = getWFService();
            // The metadata keys become the property names of an ApproveLine type. Without
            // metadata, no rows are produced even if comments were returned.
            Map<String,String> aproveLine = workflowService.getApprovalRecordMeta();
            if(aproveLine != null && aproveLine.size() > 0) {
                DynamicObjectType dt = WorkflowParser.createEntityType("ApproveLine",aproveLine.keySet());
                results = WorkflowParser.convertToDynamicObject(dt, lstWfData);
            }
        }else {
            log.debug("没有获取到审批线路数据， businessKey："+parms.getValue().toString());
        }
        return results;
    }

    // 获取附件面板单据附件
    private List<DynamicObject> getAttachPanelObjs(R1PrintDataSource dataSource){
        // Builds a single row for the attachment panel source. Each used field after
        // "attachpanel." names a panel, and its value is that panel's attachment names for this
        // bill joined by newlines, or an empty string when the panel has none.
        List<DynamicObject> results = new ArrayList<>();
        R1PrintDataParameter parms = dataSource.getAssociateParameter();
        String pkId = parms.getValue().toString();
        String formKey = parms.getAssociateSource();
        Set<String> usedFields = dataSource.getUsedFields();
        String prefix = "attachpanel.";
        Set<String> attachKeys = new HashSet<>(16);
        for(String usefield : usedFields) {
            // replace strips the prefix, so "attachpanel.panel1" gives "panel1"; the id field is
            // skipped so that it is not treated as a panel.
            String attachKey = usefield.replace(prefix, "");
            if(!"id".equals(attachKey)) {
                attachKeys.add(attachKey);
            }
        }
        // With no panel fields, no query runs and the list stays empty instead of holding one
        // blank row.
        if(attachKeys.isEmpty()) {
            return results;
        }

        // Attachments are matched by bill type from the associate source, by bill id from the
        // associate value as a string, and by panel key.
        QFilter[] filters = new QFilter[] {new QFilter("FBillType", "=", formKey),new QFilter("FInterID","=", pkId),new QFilter("fattachmentpanel","in", attachKeys)};
        Map<String,List<String>> dataMap = new HashMap<>(16);
        ORM orm = ORM.create();
        // try-with-resources closes the DataSet; attachment names are grouped per panel in the
        // order the rows arrive.
        try(DataSet ds = orm.queryDataSet("getAttachPanelObjs","bos_attachment","fattachmentpanel,fattachmentname,fextname,ffileid",filters)) {
            for(Row row : ds) {
                String attachName = row.getString("fattachmentname");
                String attachPanel = row.getString("fattachmentpanel");
                if(!dataMap.containsKey(attachPanel)) {
                    dataMap.put(attachPanel, new ArrayList<>());
                }
                dataMap.get(attachPanel).add(attachName);
            }
        }
        // An ad hoc type gets one text property per panel key, each registered before its value is
        // set on the shared row.
        DynamicObjectType dt = new DynamicObjectType("PlainObject");
        DynamicObject dynamicObject = new DynamicObject(dt);
        for(String attachKey : attachKeys) {
            TextProp prop = new TextProp();
            prop.setName(attachKey);
            dt.registerSimpleProperty(prop);
            if(dataMap.containsKey(attachKey)) {
                String attachName = StringUtils.join(dataMap.get(attachKey).toArray(),"\n");
                prop.setValue(dynamicObject,attachName);
            }else {
                prop.setValue(dynamicObject,"");
            }

        }
        results.add(dynamicObject);
        return results;
    }

    /**
     * Fetches the comments of one approval activity from the workflow service, using type
     * "lastedConsent" unless singleactivity is set in the workflow parameters, and converts them
     * with WorkflowParser. Errors are logged and give an empty list.
     */
    private List<DynamicObject> getWorkflowActivityObjs(R1PrintDataSource dataSource){
        List<DynamicObject> results = new ArrayList<>();
        R1PrintDataParameter parms = dataSource.getAssociateParameter();
        if(parms ==null || parms.getValue() ==null) {
            log.info("打印：按审批节点打印没有进行查询,， parms为空。");
            return results;
        }// 审批节点打印数据 原生类型
        Collection<Map<String,String>> lstWfData = null;
        if(parms != null && parms.getValue() != null) {
            try {
                String type = "lastedConsent";
                Map<String, Object> wfParams = getWorkFlowParams();
                if(wfParams!= null && !wfParams.isEmpty()) {
                    if(StringUtils.isNotBlank(wfParams.get("singleactivity"))){
                        type = wfParams.get("singleactivity").toString();
                    }
                }
                log.info("打印：调用工作流接口获取节点数据--type = " + type +"businesskey =" + parms.getValue());
                lstWfData = getWFService().getCommentForPrintByType(parms.getValue().toString(),type);
            }catch(Exception e) {
                log.error("打印：按审批节点打印报错, businessKey:" + parms.getValue().toString() + ",error:" + e.getMessage());
            }
        }
        if(lstWfData !=null && lstWfData.size() > 0) {
            log.info("打印：按审批节点打印获取审批数据为："+lstWfData);
            results = WorkflowParser.convertToDynamicObject(lstWfData);
            // A null conversion result is only logged and is returned as is.
            if(results == null){
                log.info("打印：按审批节点打印-转换成数据包失败");
            }
        }else {
            log.info("打印：按审批节点打印没有获取到数据, businessKey:" + parms.getValue().toString());
        }
        return results;
    }

    /**
     * Reads a query entity filtered by the associate field equal to the associate value. It
     * selects the primary key plus the used fields without their source prefix, and copies each
     * DataSet row into an ad hoc "queryet" type by matching column names to property names.
     */
    public List<DynamicObject> getQueryEntityObjs(R1PrintDataSource dataSource) {
        List<DynamicObject> results = new ArrayList<DynamicObject>();
        QueryEntityType queryEntity = (QueryEntityType)EntityMetadataCache.getDataEntityType(dataSource.getQueryEntityId());
        QueryBuilder qBuilder = new QueryBuilder();
        QFilter[] filters = new QFilter[1];
        R1PrintDataParameter parms = dataSource.getAssociateParameter();

        Object fkValue = null;
        //主键是否long类型
        int bdType = queryEntity.getPrimaryKey().getDbType();
        // The associate value is typed by the query entity's primary key type, even when the
        // associate field is some other field.
        if(bdType == Types.BIGINT) {
            Long bigValue = Long.valueOf(parms.getValue().toString());
            fkValue = bigValue;
        }else  if(bdType == Types.INTEGER) {
            fkValue = Integer.valueOf(parms.getValue().toString());
        }else {
            fkValue = parms.getValue().toString();
        }

        String associateField = parms.getAssociateField();
        if(associateField.contains("&")){
            associateField = StringUtils.substringAfter(associateField, "&");
        }
        QFilter filter = new QFilter(associateField,"=",fkValue);
        filters[0] = filter;
        qBuilder.setFilters(filters);
        qBuilder.setEntityType(queryEntity);

        Set<String> newUsedField = new HashSet<>();
        newUsedField.add(queryEntity.getPrimaryKey().getName());
        for (String uf:dataSource.getUsedFields()) {
            if(uf.contains(".")) {
                newUsedField.add(StringUtils.substringAfter(uf, "."));
            }
        }

        String selectFields = String.join(",",newUsedField);
        qBuilder.setSelectFields(selectFields);
        DynamicObjectType dt = createEntityType("queryet",newUsedField);

        try(DataSet ds = queryData(qBuilder)) {
            RowMeta rowMeta = ds.getRowMeta();
            int n = rowMeta.getFieldCount();
            List<Mapper> mappers = new ArrayList<>(n);
            // Each mapper pairs a column index with the property of the same name; columns without
            // a matching property are skipped.
            for (int i = 0; i < n; i++) {
                IDataEntityProperty property = dt.getProperty(rowMeta.getField(i).getName());
                if (property != null) {
                    Mapper mapper = new Mapper();
                    mapper.index = i;
                    mapper.property = property;
                    mappers.add(mapper);
                }
            }
            for (Row row : ds) {
                DynamicObject obj = new DynamicObject(dt);
                for (Mapper mp : mappers) {
                    // setValueFast writes each mapped column value straight into the new object.
                    mp.property.setValueFast(obj,row.get(mp.index));
                }
                results.add(obj);
            }
        }
        return results;
    }

    /**
     * Adds the builder's filters to the list returned by the query entity's getQFilter, then opens
     * a DataSet in the print language with the builder's fields and order. The caller has to close
     * the DataSet, as getQueryEntityObjs does with try-with-resources.
     */
    public DataSet queryData (QueryBuilder queryBuilder) {
        QueryEntityType qet = (QueryEntityType)queryBuilder.getEntityType();
        List<QFilter>filters = qet.getQFilter();
        for (QFilter qFilter : queryBuilder.getFilters()) {
            filters.add(qFilter);
        }

        ORM orm = ORM.create();
        //获取消息国际化语言
        Lang printLang = getPrintLang(getMainEntityType().getName());
        orm.hint().setLang(printLang);

        DataSet ds = orm.queryDataSet(getClass().getName(),
                qet.getName(),
                queryBuilder.getSelectFields(),
                filters.toArray(new QFilter[0]),
                queryBuilder.getOrderBys());
        return ds;
    }

    /**
     * Loads sub-entry rows. With no parent key in the associate value, it reads the bill of the
     * first primary key and formats the sub-entries under every parent row. With a key, it finds
     * the bill holding that parent row and formats only that row's sub-entries.
     */
    private List<DynamicObject> getSubEntityObjs(R1PrintDataSource dataSource, SubEntryProp entryProp){
        R1PrintDataParameter parms = dataSource.getAssociateParameter();
        List<DynamicObject> results = new ArrayList<>();
        if(parms.getValue()==null || parms.getValue().getValue() ==null){
            //直接查询子单据体
            //单据头
            List<FmtField> fmtFields=null;
            DynamicObject headObj = null;
            try {
                // Only the first primary key is loaded; no keys, or a null first key, returns an
                // empty list.
                if(getPkIds() != null && !getPkIds().isEmpty() && getPkIds().get(0) !=null) {
                    headObj = BusinessDataReader.loadSingle(getPkIds().get(0),(DynamicObjectType)getMainEntityType().clone());
                }

            } catch (CloneNotSupportedException e) {
                throw  new KDException(e,BosErrorCode.bOS,e.getMessage());
            }
            if(headObj == null) {
                return results;
            }
            // The associate source names the parent entry collection that holds the sub-entries.
            DynamicObjectCollection entryObjects = headObj.getDynamicObjectCollection(parms.getAssociateSource());

            this.parseSpecialField(dataSource.getUsedFields(), entryObjects, getMainEntityType());

            for(DynamicObject parentItem : entryObjects) {
                DynamicObjectCollection subObjs = (DynamicObjectCollection)parentItem.get(dataSource.getId());
                // Format fields are built once from the first parent's sub-entry type and reused
                // for every parent.
                if(fmtFields==null){
                    fmtFields = getFmtFields(subObjs.getDynamicObjectType());
                }

                // Each parent's results are appended in parent order. This branch sets the head
                // object but not setDataEntities.
                List<DynamicObject> subResults = rebuildFormatedObjects(headObj,parentItem,subObjs,subObjs.getDynamicObjectType(),fmtFields);
                results.addAll(subResults);

            }
            this.setDataEntity(headObj);
            return results;
        }
        //外键过滤
        QFilter filter = new QFilter(parms.getAssociateSource() + ".id","=",parms.getValue().getValue());
        //判断源单单据体数据是否存在
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(getMainEntityType().getName(), new QFilter[] { filter }, null,1);

        // At most one bill key is asked for (limit 1); if none is found the list stays empty.
        if(pks.isEmpty()) {
            return results;
        }
        //只有一行
        Object pk = pks.get(0);
        DynamicObject headObj = null;
        try {
            headObj = BusinessDataReader.loadSingle(pk, (DynamicObjectType)getMainEntityType().clone());
        } catch (CloneNotSupportedException e) {
            throw  new KDException(e,BosErrorCode.bOS,e.getMessage());
        }

        //表体中外键相同的所有行
        DynamicObjectCollection subObjs = null;
        DynamicObject parentObj = null;
        DynamicObjectCollection parentObjects = headObj.getDynamicObjectCollection(parms.getAssociateSource());
        for(DynamicObject parentItem : parentObjects) {
            // The parent row is matched with equals between the associate value's inner value and
            // each row's pk, so their types must agree: Long 5 does not equal Integer 5.
            if(parms.getValue().getValue().equals(parentItem.getPkValue())) {
                subObjs = (DynamicObjectCollection)parentItem.get(dataSource.getId());
                parentObj = parentItem;
                break;
            }
        }
        if(subObjs == null || subObjs.isEmpty()) {
            return results;
        }

        // Parsing runs over all parent rows of the bill, not only the matched one.
        this.parseSpecialField(dataSource.getUsedFields(), parentObjects, getMainEntityType());

        List<FmtField> fmtFields = getFmtFields(subObjs.getDynamicObjectType());

        results = rebuildFormatedObjects(headObj,parentObj,subObjs,subObjs.getDynamicObjectType(),fmtFields);

        this.setDataEntities(subObjs);
        this.setDataEntity(headObj);
        return results;
    }

    /**
     * 字段类型解析
     * @param useFields
     * @param objs
     */
    private void parseSpecialField(Set<String> useFields, List<DynamicObject> objs, MainEntityType mainEntityType) {
        // Parsers are cached per entity name and built from the useFields of the first call. Later
        // calls for the same entity reuse the fields scanned then and pass only their new
        // useFields to processTypeField.
        List<AbstractTypeParser> parsers = parserMap.get(mainEntityType.getName());
        if (parsers == null) {
            parsers = new ArrayList<>();
            // 枚举解析器
            AbstractTypeParser enumParser = TypeParserFactory.getTypeParser(1, useFields,  mainEntityType);
            enumParser.scanTypeFields();
            // 设置打印次数解析器
            AbstractTypeParser printCountParser = TypeParserFactory.getTypeParser(4, useFields,mainEntityType);
            printCountParser.scanTypeFields();
            parsers.add(enumParser);
            parsers.add(printCountParser);
            parserMap.put(mainEntityType.getName(), parsers);
        }
        parsers.forEach(parser -> parser.processTypeField(objs, useFields));
    }

    /**
     * Each call looks the workflow service up again through ServiceFactory.
     */
    private IWorkflowService getWFService(){
        return ServiceFactory.getService(IWorkflowService.class);
    }

	/**
	 * Returns the service's print comments for a business key, or an empty list after logging any
	 * exception.
	 */
	private List<Map<String,String>> getCommentForPrint(String businessKey){
		List<Map<String,String>> result = new ArrayList<>();
		IWorkflowService workflowService = getWFService();
		try {
  		    result = workflowService.getCommentForPrint(businessKey);
        }catch(Exception e) {
		    log.error("打印审批线路报错, businessKey:" + businessKey + ",error:" + e.getMessage());
        }
		return result;
  	}

  	/**
     * 扩展字段集合
     * @param usedFields
     * @return
     */
    private Set<String> extendFilterFields(Set<String> usedFields){
    	// Header form: with no entry property, a dotted key is split into a main entity field and
    	// a sub-field.
    	return 	extendFilterFields(usedFields,null);
    }


    /**
     * 扩展字段集合
     * @param usedFields
     * @param entryProp 表单实体的表体集合
     * @return
     */
    private Set<String> extendFilterFields(Set<String> usedFields,EntryProp entryProp){
    	// Copies the used fields and adds the extra fields needed for printing: base data details
    	// behind a currency or unit precision control, the org behind dates, the name of
    	// multi-select base data, flex values and their base keys, dynamic property type fields,
    	// and names of multi-select base data reached through base data.
    	Set<String> newFields = new HashSet<>(usedFields.size());
    	 Iterator<String> it = usedFields.iterator();
	        while (it.hasNext()){
	            String usedKey = it.next();
	            newFields.add(usedKey);
	            //拆分字段标识
	            String fkey = usedKey;
	            String otherkey = "";
	            DynamicObjectType dt = getMainEntityType();
	            // For entries, "entry.field" resolves field in the entry's item type. For the
	            // header, "field.sub" resolves field in the main entity and keeps sub in otherkey,
	            // so "customer.name" gives customer and name.
	            if (fkey.contains(".")){
	                String[] strs = fkey.split("\\.");
	                if(entryProp != null) {
	                	fkey = strs[1];
	                	dt = entryProp.getDynamicCollectionItemPropertyType();
	                }else {
	                	fkey = strs[0];
		                otherkey = strs[1];
	                }
	            }
	            DynamicProperty prop = dt.getProperty(fkey);
	            // 数量精度字段
	            if(prop != null && prop instanceof DecimalProp) {
	            	String controlPropName = ((DecimalProp)prop).getControlPropName();
	               //控制字段如果在单据体获取不到，再从单据头获取
	            	DynamicProperty controlProp = dt.getProperty(controlPropName);
	            	if(controlProp == null) {
	            		controlProp = getMainEntityType().getProperty(controlPropName);
	            	}
	            	// Only a control with a non-null alias counts. For a currency or unit control,
	            	// every aliased property of the referenced base data is added, prefixed with
	            	// the control name, and also with the entry name when the control is not on
	            	// the header.
	            	boolean isControled = controlProp==null? false : controlProp.getAlias() == null ? false: true;
	            	if(isControled && (controlProp instanceof CurrencyProp || controlProp instanceof UnitProp)){
	            		 BasedataProp bsdProp = ((BasedataProp)controlProp);
	            		 MainEntityType refType =(MainEntityType) bsdProp.getComplexType();
	            		 for(IDataEntityProperty pop :refType.getProperties()){
	            			 String bsdKey = "";
	            			 if(StringUtils.isBlank(pop.getAlias())){
	            				 continue;
	            			 }
	            			 if(controlProp.getParent() instanceof BillEntityType) {
	            				 bsdKey = bsdProp.getName() + "." + pop.getName();
	            			 }else {
	            				 bsdKey = entryProp.getName() + "." + bsdProp.getName() + "." + pop.getName();
	            			 }
	            			 newFields.add(bsdKey);

	            		 }
	            	}
	            	// Decimal fields end here whether or not a control was found, so none of the
	            	// later cases apply to them.
	            	continue;
	            }
	            // 组织字段
				 if (prop != null && prop instanceof DateTimeProp){
					 // A date without its own related org falls back to the main org. The org is
					 // added as a header or entry-qualified key only when it has an alias.
					 String relateOrgKey = ((DateTimeProp)prop).getRelateOrg();
					 if(StringUtils.isBlank(relateOrgKey)){
						 relateOrgKey = getMainEntityType().getMainOrg();
					 }

					 DynamicProperty relateOrgProp = dt.getProperty(relateOrgKey);
					 if(relateOrgProp == null) {
						 relateOrgProp = getMainEntityType().getProperty(relateOrgKey);
					 }
					 boolean isControled = relateOrgProp==null ? false : relateOrgProp.getAlias() == null? false: true;
					 if(isControled){
						 String orgKey = "";
						 if(relateOrgProp.getParent() instanceof BillEntityType) {
							 orgKey = relateOrgProp.getName();
						 }else {
							 orgKey = entryProp.getName() + "." +  relateOrgProp.getName();
						 }
						 newFields.add(orgKey);
					 }
					 continue;
				 }
	            // 多选基础资料
				if(prop != null && prop instanceof MulBasedataProp) {
					// Multi-select base data is read through fbasedataid plus the referenced
					// type's name property, e.g. "tags.fbasedataid.name", with an entry prefix
					// when an entry is given.
					RefEntityType basedataDT =  (RefEntityType)((MulBasedataProp)prop).getComplexType();
					String nameProperty = basedataDT.getNameProperty();
					 if (entryProp !=null){
						 newFields.add(entryProp.getName()+ "." + prop.getName()+".fbasedataid."+nameProperty);
					 }else {
						 newFields.add(prop.getName() +".fbasedataid."+ nameProperty);
					 }
					continue;
				}
	            // 辅助属性
				if(prop != null && prop instanceof FlexProp) {
					// Flex fields select their value sub-field and their base property key; in
					// entries both are qualified with the entry name.
					FlexProp flexP =(FlexProp)prop;
					String refBsdKey = flexP.getBasePropertyKey();
					if (entryProp !=null){
						newFields.add(entryProp.getName()+ "." + prop.getName()+".value");
						if (StringUtils.isNotBlank(refBsdKey) && !newFields.contains(refBsdKey)){
							newFields.add(entryProp.getName() + "." + refBsdKey);
						}
					}else {
						newFields.add(prop.getName()+".value");
						if (StringUtils.isNotBlank(refBsdKey))
							newFields.add(refBsdKey);
					}
					continue;
				}

                // 动态属性
                if (prop != null && prop instanceof ItemClassProp){
                    // 获取动态属性的类型Key
                    String typePropName = ((ItemClassProp)prop).getTypePropName();
                    // 在主实体字段中查找类型字段
                    IDataEntityProperty po = getMainEntityType().getAllFields().values()
                            .stream()
                            .filter(p -> p.getName().equalsIgnoreCase(typePropName))
                            .findFirst()
                            .get();
                    // The type field and the property are added with a header or entry prefix, and
                    // the original used key is removed from the set.
                    String typeFiled = StringUtils.EMPTY;
                    // 如果动态属性定义在主实体中，需要将主实体的动态属性类型字段和动态属性字段放入字段中
                    if (po != null && po.getParent() instanceof BillEntityType){
                        typeFiled = typePropName;
                        newFields.add(prop.getName());
                    }
                    // 动态属性定义在分录中，需要将分录的动态属性类型字段和动态属性字段放入字段中
                    else {
                        typeFiled = entryProp.getName() + "." + typePropName;
                        newFields.add(entryProp.getName() + "." + prop.getName());
                    }
                    newFields.add(typeFiled);
                    // 去除动态属性的使用字段
                    newFields.remove(usedKey);
                    continue;
                }


	            // literals.fcustomttype.basedataid
	            if(prop!=null &&  prop instanceof BasedataProp){
	                // For "base.sub", where sub is a multi-select property of the base data type,
	                // the used key gets ".fbasedataid.<name property>" appended so that the names
	                // are selected.
	                if( (( BasedataProp)prop).getDynamicComplexPropertyType().getProperty(otherkey) instanceof MulBasedataProp ) {
                        BasedataProp basedataProp = (BasedataProp) prop;
                        // 业务实体类型
                        DynamicObjectType complexType = basedataProp.getDynamicComplexPropertyType();
                        // 基础资料属性
                        DynamicProperty property = complexType.getProperty(otherkey);
                        String name = complexType.getName();
                        if (property instanceof MulBasedataProp){
    	    			    RefEntityType basedataDT =  (RefEntityType)((MulBasedataProp)property).getComplexType();
    	    			    String nameProperty = basedataDT.getNameProperty();
    	    			    String suffix = ".fbasedataid" + "." +nameProperty;
    	    			    newFields.add(usedKey + suffix);
                        }else if(property == null){
                            //基础字段扩展子表取值
                            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(name);
                            DynamicProperty endProp = dataEntityType.getProperty(otherkey);
                            if (endProp instanceof MulBasedataProp){
                                RefEntityType basedataDT =  (RefEntityType)((MulBasedataProp)endProp).getComplexType();
                                String nameProperty = basedataDT.getNameProperty();
                                String suffix = ".fbasedataid" + "." +nameProperty;
                                newFields.add(usedKey + suffix);

                            }
                        }
	                }

                }
	            }
    	// The returned set can lack some used keys, because dynamic property keys are replaced by
    	// their qualified forms.
    	return newFields;
    }

    /**
     * Returns formatted clones of the entry rows. For each row and each FmtField it registers
     * helper properties on objectType, resolves precision from the control property or falls back
     * to a fixed scale, and writes the rounded value into the source row. It then clones the row
     * and sets the complex, symbol, code, original and print values on the clone. Empty input
     * returns the input collection itself.
     */
    private List<DynamicObject> rebuildFormatedObjects(DynamicObject headDyObj,DynamicObject parentObj,DynamicObjectCollection entryDatas,DynamicObjectType objectType,List<FmtField> fmtFields) {
        List<DynamicObject> newDataEntities = new ArrayList<>();
        // Two providers: one built from the entries alone and one that also gets the head object,
        // chosen for each field by where its control property is declared.
        NumberFormatProvider subNumberFormatProvider=  new NumberFormatProvider(fmtFields, entryDatas);
        NumberFormatProvider mainNumberFormatProvider=  new NumberFormatProvider(fmtFields, entryDatas,headDyObj);

        for (DynamicObject data : entryDatas) {
            // Maps for each row hold the extra values, which are set on the clone after it is
            // made.
            Map<String, String> symbolMap = new HashMap<>(16);
            Map<String, String> codeMap = new HashMap<>(16);
            Map<String, BigDecimal> oriPropMap=new HashMap<>(16);
            Map<String, BigDecimal> prtPropMap=new HashMap<>(16);
            Iterator<FmtField> iter = fmtFields.iterator();
            while (iter.hasNext()) {
                FmtField fmtField = iter.next();
                String controlFieldName = fmtField.getControlFieldName();
                // 获取控制数量精度字段属性
                IDataEntityProperty controlProp = null;
                // 在当前实体中查找
                IDataEntityType parentType = objectType;
                // The control property is searched in objectType and then in up to two parent
                // types, for example sub-entry, entry, then header.
                controlProp = parentType.getProperties().get(controlFieldName);
                if (controlProp == null) {
                    parentType = parentType.getParent();
                    if (parentType != null) {
                        // 在父实体中查找
                        controlProp = parentType.getProperties().get(controlFieldName);
                    }
                    if (controlProp == null) {
                        if (parentType != null) {
                            parentType = parentType.getParent();
                            if (parentType != null) {
                                // 在上级父实体中查找
                                controlProp = parentType.getProperties().get(controlFieldName);
                            }
                        }
                    }
                }

                //original precision value
                String oriKey=fmtField.getFieldName()+"_ori_";
                // Helper properties are registered on objectType once, on the first row.
                // objectType itself is changed, and getMainEntityObjs and getEntityObjs pass a
                // clone for it.
                if(objectType.getProperty(oriKey)==null){
                    DecimalProp oriProp = new DecimalProp();
                    oriProp.setName(oriKey);
                    objectType.registerSimpleProperty(oriProp);
                }
                //decimal value
                String decimalPrtKey=fmtField.getFieldName()+"_svc_decimal";
                // 注册打印用小数值属性
                DecimalProp prtDecimalProp = null;
                if(objectType.getProperty(decimalPrtKey)==null){
                    prtDecimalProp = new DecimalProp();
                    prtDecimalProp.setName(decimalPrtKey);
                    objectType.registerSimpleProperty(prtDecimalProp);
                }



                if (controlProp != null) {

                    // Symbol and code properties are keyed by the control field, so decimal fields
                    // that share a control also share them, e.g. "currency_symbol".
                    String symbolKey = fmtField.getControlFieldName() + "_symbol";
                    String codeKey = fmtField.getControlFieldName() + "_code";
                    DynamicProperty controlFiledProp = objectType.getProperty(symbolKey);
                    DynamicProperty controlFiledProp1 = objectType.getProperty(codeKey);

                    // 总是注册符号属性
                    if(controlFiledProp == null) {
                        DynamicSimpleProperty symbolProp = new DynamicSimpleProperty(symbolKey,String.class,"");
                        objectType.registerSimpleProperty(symbolProp);
                    }

                    if(controlFiledProp1 == null) {
                        DynamicSimpleProperty codeProp = new DynamicSimpleProperty(codeKey, String.class, "");
                        objectType.registerSimpleProperty(codeProp);
                    }

                    DynamicProperty prop = objectType.getProperty(fmtField.getFieldName());

                    NumberFormatProvider numberFormatProvider =null;
                    NumberPrecision formatPrecision =null;
                    // For a sub-entry type, a control declared on a sub-entry uses the entry-only
                    // provider. For other types, a control on any entry type does. Otherwise the
                    // head-aware provider is used.
                    if(objectType instanceof SubEntryType) {
                         if(controlProp.getParent() instanceof SubEntryType) {
                              numberFormatProvider =subNumberFormatProvider;
                         }else {
                              numberFormatProvider =mainNumberFormatProvider;
                         }
                    }else{
                      if(controlProp.getParent() instanceof EntryType) {
                          numberFormatProvider =subNumberFormatProvider;
                      }else {
                          numberFormatProvider=mainNumberFormatProvider;

                     }
                   }
                    try {

                            formatPrecision=numberFormatProvider.getFormatPrecision(prop.getName(), data);
                            // With no precision the field is cleared and the loop moves to the
                            // next field, leaving its original and print values unset.
                            if(formatPrecision == null) {
                                prop.setValue(data, null);
                                continue;
                            }
                            String code="";
                            // The code is read from the provider's column format for the control
                            // field under key "cn", and stays empty otherwise.
                            Map<String, Map<String, Object>> colfmt = numberFormatProvider.getColfmt();
                            if(colfmt!=null){
                                Map<String, Object> colInfo = colfmt.get(fmtField.getControlFieldName());
                                if(colInfo!=null) {
                                    code = (String) colInfo.get("cn");
                                }
                            }
                            formatPrecision.setResult(data.getBigDecimal(prop));
                            // 设置原值属性（未格式化）
                            oriPropMap.put(oriKey, data.getBigDecimal(prop));

                            // The print value is the result at the resolved precision, rounded
                            // half up, so 12.345 at precision 2 gives 12.35. The field itself
                            // keeps the unrounded result, while its property scale is set to the
                            // precision.
                            prtPropMap.put(decimalPrtKey, formatPrecision.getResult().setScale(formatPrecision.getPrecision(), BigDecimal.ROUND_HALF_UP));


                            prop.setValue(data, null);
                            prop.setValue(data, formatPrecision.getResult());
                            ((DecimalProp) prop).setScale(formatPrecision.getPrecision());
                            symbolMap.put(symbolKey, formatPrecision.getSign());
                            codeMap.put(codeKey, code);
                        } catch (Exception e) {
                            // A failure on one field is logged, and the loop goes on with the next
                            // field of the same row.
                            log.error(e.getMessage());
                        }
                }else {
                    IDataEntityProperty fieldProp = fmtField.getFieldProp();
                    DecimalProp decimalProp = (DecimalProp) fieldProp;
                    //处理金额及单价
                    int scale=2;
                    // Without a control property the scale defaults to 2. Prices and amounts take
                    // the main currency's "pp" and "ap" scales, and other decimals keep their own
                    // scale.
                    if(fieldProp instanceof PriceProp){
                        scale = (Integer)FmtInfoUtils.getMainCurrencyFmt().get("pp");
                    }else if(fieldProp instanceof AmountProp){
                        scale = (Integer)FmtInfoUtils.getMainCurrencyFmt().get("ap");
                    }else if(fieldProp instanceof DecimalProp){
                        scale=decimalProp.getScale();
                    }
                    // 设置原值属性（未格式化）
                    oriPropMap.put(oriKey,data.getBigDecimal(decimalProp));
                    BigDecimal bigDecimal = data.getBigDecimal(decimalProp);
                    if (bigDecimal!=null){
                        // Rounds half up, so 2.675 at
                        // scale 2 becomes 2.68. A null value is left unchanged.
                        BigDecimal decimal = bigDecimal.setScale(scale,BigDecimal.ROUND_HALF_UP);
                        decimalProp.setValue(data,null);
                        decimalProp.setValue(data,decimal);
                    }
                    // The print value is read back after rounding, so it equals the rounded value,
                    // or null when the field is null.
                    prtPropMap.put(decimalPrtKey,data.getBigDecimal(decimalProp));

                }
            }


            // The row is cloned into objectType, and complex properties such as base data are then
            // set on the clone from the source row's values.
            DynamicObject newObj =  (DynamicObject)new CloneUtils(false, false).clone(objectType, data);
            //实体关联基础资料信息
            for(IComplexProperty cpx : objectType.getProperties().getComplexProperties(false)) {
                newObj.set(cpx.getName(), data.get(cpx.getName()));
            }
            for (Map.Entry<String, String> entry : symbolMap.entrySet()) {
                newObj.set(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<String, String> entry : codeMap.entrySet()) {
                newObj.set(entry.getKey(), entry.getValue());
            }
            // 设置原值属性（未格式化）
            for(Map.Entry<String, BigDecimal> entry : oriPropMap.entrySet()){
                newObj.set(entry.getKey(), entry.getValue());
            }
            for(Map.Entry<String, BigDecimal> entry : prtPropMap.entrySet()){
                newObj.set(entry.getKey(), entry.getValue());
            }
            newDataEntities.add(newObj);
        }
        if (!newDataEntities.isEmpty()) {
            return newDataEntities;
        }
        return entryDatas;
    }


    /**
     * Builds FmtFields for used fields that name a decimal of objectType other than a print count.
     * For entry types, "entry.field" is cut to its second segment, so "entry.qty" gives "qty".
     */
    private  List<FmtField> getFmtFields(DynamicObjectType objectType, Set<String> usedFields) {
        List<FmtField> fmtFields = new ArrayList<>();
        Iterator<String> it = usedFields.iterator();
        while (it.hasNext()){
            String oldFieldKey = it.next();
            String newFieldKey = oldFieldKey;
            if(oldFieldKey.contains(".") && ( objectType instanceof EntryType) ) {
                String[] split = StringUtils.split(oldFieldKey, ".");
                newFieldKey = split[1];
            }
            DynamicProperty prop = objectType.getProperty(newFieldKey);
            // 数量精度字段
            if(prop instanceof DecimalProp && !(prop instanceof PrintCountProp)) {
                DecimalProp decimalProp=(DecimalProp)prop;
                FmtField fmtField = new FmtField(prop, prop.getName(), decimalProp.getControlPropName());
                fmtFields.add(fmtField);
            }
        }
        return fmtFields;
    }

    /**
     * Builds FmtFields for every decimal property of the type other than print counts. Used for
     * sub-entries, where no field list is passed.
     */
    private  List<FmtField> getFmtFields(DynamicObjectType objectType) {
        List<FmtField> fmtFields = new ArrayList<>();
        Iterator<IDataEntityProperty> it = objectType.getProperties().iterator();
        while (it.hasNext()){

            IDataEntityProperty prop = it.next();
            // 数量精度字段
            if(prop instanceof DecimalProp && !(prop instanceof PrintCountProp)) {
                DecimalProp decimalProp=(DecimalProp)prop;
                FmtField fmtField = new FmtField(prop, prop.getName(), decimalProp.getControlPropName());
                fmtFields.add(fmtField);
            }
        }
        return fmtFields;
    }
}
