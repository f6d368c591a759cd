package kd.bos.print.core.ctrl.reportone.r1.common.designercore.data;

/**
 * An element bound to a data source in the designer.
 */
public interface IBind {
    IBindDataSource getDataSource();

    IBindField getShowField();

    /**
     * The data source a designed element reads from.
     */
    interface IBindDataSource {
        String getDs();
    }

    /**
     * A field of a bound data source.
     */
    interface IBindField {
    }
}
