/*
 * Named string error codes for print failures.
 */
package kd.bos.print.core.exception;

public interface PrintExCode {

    String PRINT_ERROR = "-1";

    String DESIGN_TPL_ERROR = "0";

    String GRID_RUN_ERROR = "1";

    String PAGE_OVER_LIMIT = "2";
}
