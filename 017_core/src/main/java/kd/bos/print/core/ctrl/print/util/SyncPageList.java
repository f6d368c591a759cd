package kd.bos.print.core.ctrl.print.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.ui.component.Page;

/**
 * The pages of a print job, filled by the engine while a printer or exporter already reads them:
 * a reader asking for a page not yet laid out waits until it is added or the list is closed.
 */
public class SyncPageList {
    private final List<Page> pages;
    private boolean completed;

    public SyncPageList(int initialCapacity) throws IOException {
        this.pages = new ArrayList<>(initialCapacity);
    }

    public synchronized void addPage(Page page) {
        if (completed) {
            throw new IllegalStateException("page list is closed");
        }
        pages.add(page);
        notifyAll();
    }

    /**
     * Waits for the page; null when the list closed before it came.
     */
    public synchronized Page getPage(int index) {
        while (index >= pages.size() && !completed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return index < pages.size() ? pages.get(index) : null;
    }

    public synchronized int getPageCount() {
        return pages.size();
    }

    public synchronized int size() {
        return pages.size();
    }

    public synchronized void close() {
        completed = true;
        notifyAll();
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void destroy() {
        pages.clear();
        completed = true;
        notifyAll();
    }
}
