package kd.bos.print.core.model;

/**
 * An object whose value is read from a field of a data source.
 */
public interface IBindFieldSupport {
    void setDatasource(String datasource);

    void setBindField(String bindField);
}
