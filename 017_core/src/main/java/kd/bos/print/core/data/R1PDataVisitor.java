/*
 * Lazily loads and caches the rows of one print data source through a delegate provider, loading
 * any hooked main data source first. The first call that reads rows triggers the single load, so
 * setDelegate and hookRelayMainVisitor must come before it. When the source is a main data source,
 * the load also sets a query filter on each referenced source from the first row's values. Rows
 * are then read by index, as first or last, or through the inner Iterator.
 */
package kd.bos.print.core.data;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class R1PDataVisitor {
    private static final Log log = LogFactory.getLog(R1PDataVisitor.class);
    private PrtDataSource dataSource;
    private IPrintDataProvider dataProvider;
    private List<DataRowSet> cacheRows;
    private boolean isInitData;
    /**
     * Main visitor whose load must finish before this one; null when there is no such dependency.
     */
    private R1PDataVisitor relyMainVisitor;

    public R1PDataVisitor(PrtDataSource ds) {
        this.dataSource = ds;
    }

    private void init() {
        try {
            if (!isInitData) {
                // 先初始化主数据源
                notifyMainDsInit();
                // 再初始化当前数据源
                this.execute();
                // Set before notifying referenced sources because notifyRefDsUpdateParam reads
                // rows through getFirstField, which calls init again; the flag makes that call
                // return instead of recursing, and a failed execute leaves it false so the load is
                // retried.
                isInitData = true;

                // 更新Ref关联数据源的查询参数
                notifyRefDsUpdateParam();
            }
        } catch (R1PrintDataException e) {
            // Wrapped unchecked so the row getters need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private void notifyRefDsUpdateParam() {
        if (this.dataSource instanceof MainDataSource) {
            // 如果为主数据源，则需要通知关联数据源刷新关联数据查询参数
            MainDataSource mainDataSource = (MainDataSource) this.dataSource;
            List<RefDataSource> allRefDataSource = mainDataSource.getAllRefDataSource();
            if (allRefDataSource == null || allRefDataSource.isEmpty()) {
                return;
            }
            for (RefDataSource item : allRefDataSource) {
                RefParam refParam = item.getRefParam();
                String mainKey = refParam.getMainKey();
                // 获取主数据源的数据, 作为关联数据查询的入参
                Field field = this.getFirstField(mainKey);
                MainEntityType mainEntityType = item.getMainEntityType();

                String refKey = refParam.getRefKey();
                // E.g. refKey "customer.number": if customer is a BasedataProp, the property
                // number of its type decides the conversion.
                String[] refKeyArr = refKey.split("\\.");
                // 关联字段为基础资料时，按.拆分后取其下级属性
                DynamicProperty property = mainEntityType.getProperty(refKeyArr[0]);
                if (property instanceof BasedataProp) {
                    BasedataProp prop = (BasedataProp)property;
                    property = prop.getDynamicComplexPropertyType().getProperty(refKeyArr[1]);
                }
                Object oriVal = field.getValue();
                Object value = null;
                // A property that is not a FieldProp, or not found, gets no filter.
                if (property instanceof FieldProp) {
                    FieldProp fieldProp = (FieldProp)property;
                    try {
                        // The DB type picks the conversion of the value's text: -5 parses to Long,
                        // 4 to Integer, 3 to BigDecimal, anything else stays a String, e.g. "100"
                        // with -5 gives 100L.
                        if (fieldProp.getDbType() == -5) {
                            value = Long.parseLong(oriVal.toString());
                        } else if (fieldProp.getDbType() == 4) {
                            value = Integer.parseInt(oriVal.toString());
                        } else if (fieldProp.getDbType() == 3) {
                            value = new BigDecimal(oriVal.toString());
                        } else  {
                            value = String.valueOf(oriVal);
                        }
                    } catch (Exception e) {
                        // A failed conversion, such as non-numeric text, leaves value null, so
                        // setQFilter is not called for this source.
                        value = null;
                        log.error("关联值转换失败：", e);
                    }
                    if (value != null) {
                        // Uses the full refKey, dot included, with the comparison operator from
                        // the RefParam.
                        QFilter qFilter = new QFilter(refParam.getRefKey(), refParam.getUnionCp(), value);
                        item.setQFilter(qFilter);
                    }
                }
            }
        }
    }

    // 通知依赖主数据源初始化
    private void notifyMainDsInit() {
        if (this.relyMainVisitor == null) {
            return;
        }
        // The main visitor's own flag makes this a no-op once it has loaded.
        this.relyMainVisitor.init();
    }

    private void execute() throws R1PrintDataException {
        IPrintDataProvider dataProvider = null;
        if (dataProvider == null) {
            dataProvider = this.dataProvider;
        }

        if (dataProvider != null) {
            this.cacheRows = dataProvider.getData(this.dataSource);
            // An empty list is valid and means zero rows; only null counts as a provider error.
            if (this.cacheRows == null) {
                throw new R1PrintDataException("R1Print getData from DataProvider error：rowset is null.");
            }
        }
    }

    public void setDelegate(IPrintDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * 钩子方法(当存在主子级数据源依赖时，需要调用该方法)
     */
    public void hookRelayMainVisitor(R1PDataVisitor visitor) {
        this.relyMainVisitor = visitor;
    }

    /**
     * Goes straight to the delegate without loading rows.
     */
    public byte[] getImageByte(String imageKey) {
        return dataProvider.getImageByte(imageKey);
    }

    public int getRowsCount() {
        // Every row read passes through here, so this is where the lazy load fires.
        this.init();
        return this.cacheRows.size();
    }

    public Field getField(int index, String fieldKey) {
        int size = this.getRowsCount();
        // Out-of-range indexes give NullField rather than throwing, e.g. index 3 with 3 rows.
        if (index >= 0 && index < size) {
            DataRowSet dataRowSet = this.cacheRows.get(index);
            return dataRowSet.getField(fieldKey);
        }
        return NullField.get();
    }

    public Field getFirstField(String fieldKey) {
        int size = this.getRowsCount();
        if (size == 0) {
            return NullField.get();
        }
        DataRowSet dataRowSet = this.cacheRows.get(0);
        return dataRowSet.getField(fieldKey);
    }

    public Field getLastField(String fieldKey) {
        int size = this.getRowsCount();
        if (size == 0) {
            return NullField.get();
        }
        DataRowSet dataRowSet = this.cacheRows.get(this.cacheRows.size() - 1);
        return dataRowSet.getField(fieldKey);
    }

    public Iterator iterator() {
        return new Iterator();
    }

    /**
     * Walks rows by cursor against the count taken at creation: read with getField, then call
     * next; with 2 rows the cursor goes 0, 1, 2 and hasNext turns false at 2.
     */
    public class Iterator {
        int cursor;
        int size;

        public Iterator() {
            this.size = getRowsCount();
        }

        public boolean hasNext() {
            return this.cursor != this.size;
        }

        public void next() {
            if (this.cursor >= size) {
                // Calling next at the end, e.g. a third next over 2 rows, throws.
                throw new IllegalStateException();
            }
            this.cursor++;
        }

        public int getCursor() {
            return cursor;
        }

        public Field getField(String key) {
            // Reads the outer visitor's cached rows at the current cursor.
            DataRowSet dataRowSet = cacheRows.get(this.cursor);
            return dataRowSet.getField(key);
        }

    }
}
