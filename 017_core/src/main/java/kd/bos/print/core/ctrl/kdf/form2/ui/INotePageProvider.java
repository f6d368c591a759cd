package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.control.PaperInfo;
import kd.bos.print.core.model.ui.component.Page;

/**
 * Hands a print job its pages one by one, while they are still being laid out.
 */
public interface INotePageProvider {
    /**
     * The page at the index, waiting until it is laid out; null past the last page.
     */
    Page get(int index, PaperInfo info);

    int getPageCount();

    void setListener(INotePageProviderListener listener);

    void forceStop();

    void clearTempFile();

    /**
     * Told when the first page is ready, or that no page will come.
     */
    interface INotePageProviderListener {
        void firstPagePrepared();

        void cancelBeforeOutput();
    }
}
