/*
 * Main data source for a form, holding a page id and any number of reference data sources; the
 * reference list is created only on the first addRefDs call.
 */
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * 主数据源
 */
public class MainDataSource extends FormDataSource {

    private List<RefDataSource> refDataSources;

    private String pageId;

    public MainDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType, formId);
    }

    @Override
    public DsType getDsType() {
        return this.dsType;
    }

    public void addRefDs(RefDataSource dataSource) {
        if (null == refDataSources) {
            refDataSources = new ArrayList<>();
        }
        refDataSources.add(dataSource);
    }

    /**
     * Returns the stored list itself, not a copy, and null until addRefDs has been called at least
     * once, so callers must check for null.
     */
    public List<RefDataSource> getAllRefDataSource() {
        return refDataSources;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
