/*
 * Print data source whose type is always CUSTOM at construction, carrying a form id, a primary-key
 * value and a page id that are set after creation.
 */
package kd.bos.print.core.data.datasource;

/**
 * 自定义数据源
 *
 */
public class CustomDataSource extends PrtDataSource {

    private String formId;

    private Object pkId;

    private String pageId;

    public CustomDataSource(String dsName) {
        // The type is not taken from the caller, though the inherited setDsType can still change
        // it later.
        super(dsName, DsType.CUSTOM);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
