/*
 * Loads the rows for each print data source, dispatching on its DsType. Every load is wrapped by
 * plugin events: the before event can cancel loading and supply its own rows, and the after event
 * can replace the result. Bill and basedata sources gather fields from the main and child sources,
 * query the newest matching record, post-process special fields and convert it to row sets. Report
 * sources read all rows from the live report view in the session. Custom sources ask the plugin,
 * and approval sources delegate to WorkflowDataProvider. The parser cache and data helper live on
 * the instance, which is shared by all jobs of one template.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.service.dataprovider.typeparse.AbstractTypeParser;
import kd.bos.print.service.dataprovider.typeparse.TypeParserFactory;

/**
 * 数据查询 数据提供者 <br>
 */
public class QueryDataProvider extends BaseDataProvider {

    /**
     * Keyed by main entity name; filled the first time parseSpecialField sees that entity and
     * reused on later calls of this instance.
     */
    private Map<String, List<AbstractTypeParser>> parserMap = new HashMap<>(16);

    /**
     * Re-initialised at the start of every bill or report query.
     */
    private PrintDataHelper dataHelper = new PrintDataHelper();

    public QueryDataProvider() {
    }


    /**
     * 获取打印数据
     */
    @Override
    public List<DataRowSet> getData(PrtDataSource dataSource) {
        // An immutable empty list; it is what plugins see in the before event and what an
        // unhandled DsType returns.
        List<DataRowSet> rowSetList = Collections.EMPTY_LIST;

        PrintPluginProxy pluginProxy = this.getPluginProxy();

        if (pluginProxy != null) {
            BeforeLoadDataEvent evt = new BeforeLoadDataEvent(dataSource, rowSetList);
            pluginProxy.fireBeforeLoadData(evt);
            // On cancel the plugin's rows are returned at once and the after-load event is not
            // fired.
            if (evt.isCancleLoadData()) {
                return evt.getDataRowSets();
            }
        }

        DsType dsType = dataSource.getDsType();
        if (dsType == DsType.MAIN || dsType == DsType.REF) {
            FormDataSource formDataSource = (FormDataSource) dataSource;
            // Must come before queryData, because getEntityType and the extendFields calls read
            // the main entity type from this field.
            this.setMainEntityType(formDataSource.getMainEntityType());
            rowSetList = this.queryData(formDataSource);
        } else if (dsType == DsType.MAIN_REPORT) {
            rowSetList = this.queryReportData((MainDataSource) dataSource);
        } else if (dsType == DsType.CUSTOM) {
            rowSetList = this.queryCustomData(dataSource);
        } else if (dsType == DsType.APPROVELINE) {
           rowSetList = WorkflowDataProvider.getWorkflowApproveLine((WorkflowDataSource)dataSource);
        } else if (dsType == DsType.APPROVEACTIVITY) {
            rowSetList = WorkflowDataProvider.getWorkflowApproveActivity((WorkflowDataSource)dataSource);
        }

        //回传后置插件
        if (pluginProxy != null) {
            AfterLoadDataEvent evt = new AfterLoadDataEvent(dataSource, rowSetList);
            pluginProxy.fireAfterLoadData(evt);
            // Whatever the after-load plugin leaves on the event becomes the result, even for the
            // cancel-free path.
            rowSetList = evt.getDataRowSets();
        }
        return rowSetList;
    }

    /**
     * 根据数据源获取实体类型
     *
     * @param dsName 数据源名称
     * @return 实体类型
     */
    private EntityType getEntityType(String dsName) {
        Map<String, EntityType> allEntities = getMainEntityType().getAllEntities();
        // Keeps the segment after the last dot, so "head.entryentity" looks up "entryentity"; a
        // name without a dot is used whole, because lastIndexOf gives -1.
        String dsKey = dsName.substring(dsName.lastIndexOf('.') + 1);
        return allEntities.get(dsKey);
    }

    /**
     * 查询单据类型数据
     */
    private List<DataRowSet> queryData(FormDataSource dataSource) {
        MainEntityType mainEntityType = dataSource.getMainEntityType();
        // 不是单据 或基础资料，返回空
        if (!(mainEntityType instanceof BillEntityType || mainEntityType instanceof BasedataEntityType)) {
            return Collections.EMPTY_LIST;
        }

        dataHelper.init(mainEntityType, this.getInteFormatId());

        String formId = dataSource.getFormId();

        //解析主实体字段
        Set<String> useFields = new HashSet<>();
        List<String> queryField = dataSource.getQueryField();
        // The id is always queried, since the results are sorted by id below.
        queryField.add("id");
        Set<String> useFieldSets = PrintDataHelper.extendFields(new HashSet<>(queryField), this.getMainEntityType(),this.getMainEntityType());
        useFields.addAll(useFieldSets);
        //解析子实体字段
        List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
        for (PrtDataSource childDs : childrenDs) {
            EntityType entityType = getEntityType(childDs.getDsName());
            queryField = childDs.getQueryField();
            queryField.add("id");
            // seq is requested only when the entry type declares it, so the query never names a
            // missing property.
            if(entityType.getProperty("seq") != null) {
                queryField.add("seq");
            }
            // Child fields are expanded against the child entity type but within the same main
            // entity, and merged into one field set for a single query.
            useFieldSets = PrintDataHelper.extendFields(new HashSet<>(queryField), this.getMainEntityType(),entityType);
            useFields.addAll(useFieldSets);
        }

        // 获取过滤条件
        ORM orm = ORM.create();
        List<QFilter> qFilters = new ArrayList<>();
        QFilter qFilter = dataSource.getQFilter();
        // Without a base QFilter nothing is queried and any filter condition is ignored.
        if (qFilter != null) {
            qFilters.add(qFilter);

            // 补充其他过滤字段
            FilterCondition filterCondition = dataSource.getFilterCondition();
            if (filterCondition != null) {
                // Turns the data source's filter condition into an extra QFilter that is passed
                // alongside the base filter.
                FilterBuilder filterBuilder = new FilterBuilder(this.getMainEntityType(), filterCondition, true);
                filterBuilder.buildFilter(true);
                QFilter _qFilter = filterBuilder.getQFilter();
                if (_qFilter != null) {
                    qFilters.add(_qFilter);
                }
            }
            QFilter[] filters = qFilters.toArray(new QFilter[0]);
            // Sorts by "id desc" with a limit of 1, so only the newest match is printed: if ids 5
            // and 9 both match, only 9 is loaded.
            DynamicObjectCollection datas = orm.query(formId,
                    useFields.stream().collect(Collectors.joining(",")),
                    filters, "id desc", 1);
            if (datas != null && !datas.isEmpty()) {
                // 取第一条，并处理特殊字段
                DynamicObject obj = datas.stream().findFirst().get();
                // 特殊字段处理
                parseSpecialField(useFields, Collections.singletonList(obj), mainEntityType);

                // DynamicObject -> DataRowSet
                List<DataRowSet> rowSets = dataHelper.toDataRowSetList(obj, dataSource);

                return rowSets;
            } else {
                return Collections.EMPTY_LIST;
            }
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * 查询并构建报表单据数据
     */
    private List<DataRowSet> queryReportData(MainDataSource dataSource) {
        List<String> queryField = dataSource.getQueryField();
        List<DataRowSet> customDataRows = new ArrayList<>();
        // The report is read from the open view for the page id; if that view is not a ReportView,
        // the result is an empty list.
        IFormView rptFormView = SessionManager.getCurrent().getView(dataSource.getPageId());
        if(rptFormView instanceof ReportView) {
            ReportListModel listModel =(ReportListModel) ((ReportView)rptFormView).getReportList().getReportModel();
            // Fetches every row, from index 0 through getRowCount, and converts each one using
            // only the source's query fields.
            DynamicObjectCollection rows = listModel.getRowData(0, listModel.getRowCount());
            dataHelper.init(dataSource.getMainEntityType());
            for (DynamicObject obj : rows) {
                DataRowSet dataRowSet = dataHelper.toDataRowSet(obj, queryField);
                customDataRows.add(dataRowSet);
            }
        }
        return customDataRows;
    }

    /**
     * 加载自定义数据
     */
    private List<DataRowSet> queryCustomData(PrtDataSource dataSource) {
        // Custom data comes only from the plugin; without a proxy the source is empty.
        PrintPluginProxy pluginProxy = this.getPluginProxy();
        if (pluginProxy != null) {
            CustomDataLoadEvent evt = new CustomDataLoadEvent((CustomDataSource) dataSource);
            pluginProxy.fireLoadCustomData(evt);
            return evt.getCustomDataRows();
        }
        return Collections.emptyList();
    }


    /**
     * 查询子实体明细数据
     */
    private List<DataRowSet> getSubEntryData(FormDataSource dataSource) {

        return Collections.emptyList();
    }


    /**
     * The parsers, type codes 1 and 4 from TypeParserFactory, scan their fields only once, using
     * the useFields of the first call for that entity name. Every call then runs processTypeField
     * on the given objects with the current fields.
     */
    private void parseSpecialField(Set<String> useFields, List<DynamicObject> objs, MainEntityType mainEntityType){
        // 特殊字段处理
        List<AbstractTypeParser> parsers = parserMap.get(mainEntityType.getName());
        if (parsers == null) {
            parsers = new ArrayList<>();
            AbstractTypeParser enumParser = TypeParserFactory.getTypeParser(1, useFields, mainEntityType);
            enumParser.scanTypeFields();
            AbstractTypeParser printCountParser = TypeParserFactory.getTypeParser(4, useFields, mainEntityType);
            printCountParser.scanTypeFields();
            parsers.add(enumParser);
            parsers.add(printCountParser);
            parserMap.put(mainEntityType.getName(), parsers);
        }

        parsers.forEach(parser -> parser.processTypeField(objs, useFields));
    }
}
