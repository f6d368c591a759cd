package kd.bos.print.core.model;

/**
 * A widget that reads its rows from a named data source.
 */
public interface IDatasourceSupport {
    void setDatasource(String source);

    String getDatasource();

    /**
     * The old engine's state of a widget on a data source that may come back to life once the
     * source has no more rows.
     */
    interface IDatasourceContext {
        String secondSpringDatasource();

        boolean isRequestSecondBirth();

        void requestSecondBirth();
    }
}
