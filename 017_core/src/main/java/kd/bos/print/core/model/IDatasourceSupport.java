package kd.bos.print.core.model;

/**
 * A widget that reads its rows from a named data source.
 */
public interface IDatasourceSupport {
    void setDatasource(String source);

    String getDatasource();
}
