package kd.bos.print.core.ctrl.print;

/**
 * Told by the printer control around printing and previewing; a page generator running on its
 * own thread stops when the preview closes.
 */
public interface IPrintActionListener {
    void beforePrintOrPreview();

    void beforePreview();

    void beforePrint();

    void closePreview();
}
