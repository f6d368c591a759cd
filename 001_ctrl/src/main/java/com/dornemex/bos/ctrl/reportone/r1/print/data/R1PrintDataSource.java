package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.filter.FilterCondition;

/**
 * A data source of an old-style template as the engine asks its provider for it: its id, its
 * kind ("1" the main entity, "7" a query entity, "9" a referenced entity), the fields the
 * template uses and the parameter that ties it to another source's current row.
 */
public class R1PrintDataSource implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String _id;
	protected List _params = new ArrayList();
	protected String _reference;
	protected List _sorts = new ArrayList();
	private String dsType;
	private String queryEntityId;
	private FilterCondition filterCondition;
	private final Set<String> usedFields = new LinkedHashSet<>();
	private final Set<String> unionFields = new LinkedHashSet<>();

	public String getId() {
		return _id;
	}

	public String getReference() {
		return _reference;
	}

	public R1PrintDataParameter getParam(String id) {
		for (Iterator it = _params.iterator(); it.hasNext();) {
			R1PrintDataParameter p = (R1PrintDataParameter) it.next();
			if (p.getId() != null && p.getId().equals(id)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The parameter that links this source to another one; a source has at most one.
	 */
	public R1PrintDataParameter getAssociateParameter() {
		return _params.isEmpty() ? null : (R1PrintDataParameter) _params.get(0);
	}

	public R1PrintDataSortItem[] getSortFields() {
		return (R1PrintDataSortItem[]) _sorts.toArray(new R1PrintDataSortItem[0]);
	}

	public Set<String> getUsedFields() {
		return usedFields;
	}

	public Set<String> getUnionFields() {
		return unionFields;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsType) {
		this.dsType = dsType;
	}

	public String getQueryEntityId() {
		return queryEntityId;
	}

	public void setQueryEntityId(String queryEntityId) {
		this.queryEntityId = queryEntityId;
	}

	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getLogString() {
		return "DS: " + _id + ", fields: " + usedFields;
	}
}
