// Stand-in for the platform's report view interface.
package kd.bos.report;

public interface IReportView extends kd.bos.form.IFormView {

    /** The client is asked for the grid's current state (columns) before a print. */
    default void requestGridInfo() {
    }
}
