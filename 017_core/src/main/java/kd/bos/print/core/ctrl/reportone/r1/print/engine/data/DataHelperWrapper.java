/*
 * Wraps a helper's data helper so that one named data source reads its fields from the row the
 * data context carries over during pagination. Other sources, and that source when nothing is
 * carried over, fall through to the wrapped helper. Visitors, row counts and pictures always pass
 * through.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;

/**
 * Reads one data source from the row carried over during pagination; every other source reads
 * through the helper's own data helper.
 */
public class DataHelperWrapper implements IWidgetExecuteHelper.IDataHelper {
    private final IWidgetExecuteHelper.IDataHelper source;
    private final DataUsingContext dataContext;
    private final String ds;

    public DataHelperWrapper(IWidgetExecuteHelper helper, String ds) {
        // The data helper and context are captured once here, so replacing the helper's data
        // helper later does not reach this wrapper.
        this.source = helper.getDataHelper();
        this.dataContext = helper.getDataContext();
        this.ds = ds;
    }

    @Override
    public Field getFieldValue(String dataSource, String field) {
        // Both checks must hold, e.g. with "entry" wrapped and carried over, ("entry", "qty")
        // reads the carried row while ("bill", "qty") goes to the wrapped helper.
        if (StringUtil.equals(ds, dataSource) && dataContext.isOverdoData(ds)) {
            return dataContext.getOverdoData(ds).getField(field);
        }
        return source.getFieldValue(dataSource, field);
    }

    @Override
    public R1PDataVisitor getDataVisitor(String dataSource) {
        return source.getDataVisitor(dataSource);
    }

    @Override
    public int getRowsCount(String dataSource) {
        return source.getRowsCount(dataSource);
    }

    @Override
    public boolean isContextRelative() {
        return true;
    }

    @Override
    public byte[] getImageByte(String imageKey) {
        return source.getImageByte(imageKey);
    }
}
