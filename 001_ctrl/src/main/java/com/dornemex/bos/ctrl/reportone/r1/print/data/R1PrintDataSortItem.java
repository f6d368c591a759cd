package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.io.Serializable;

/**
 * A sort field of a data source; sort type 0 is ascending, 1 descending.
 */
public class R1PrintDataSortItem implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String _field;
	protected int _sortType;

	public R1PrintDataSortItem() {
	}

	public R1PrintDataSortItem(String field, int sortType) {
		_field = field;
		_sortType = sortType;
	}

	public String getSortField() {
		return _field;
	}

	public int getSortType() {
		return _sortType;
	}
}
