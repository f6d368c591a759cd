/*
 * Holds the pages the engine hands over during layout, in order, and serves them to a print job by
 * index.
 */
package com.dornemex.bos.ctrl.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.form2.ui.INotePageProvider;
import kd.bos.print.core.ctrl.print.control.PaperInfo;
import kd.bos.print.core.model.ui.component.Page;

/**
 * The pages the old engine laid out for one template, handed to a print job.
 */
class OldPageProvider implements INotePageProvider {
	private final List<Page> pages = new ArrayList<>();
	private INotePageProviderListener listener;

	void addPage(Page page) {
		pages.add(page);
		// The listener is told only when the first page arrives, and only if it was set before
		// then.
		if (listener != null && pages.size() == 1) {
			listener.firstPagePrepared();
		}
	}

	List<Page> getPages() {
		return pages;
	}

	@Override
	public Page get(int index, PaperInfo info) {
		// An index at or past the page count gives null.
		return index < pages.size() ? pages.get(index) : null;
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	@Override
	public void setListener(INotePageProviderListener listener) {
		this.listener = listener;
	}

	@Override
	public void forceStop() {
	}

	@Override
	public void clearTempFile() {
		pages.clear();
	}
}
