/*
 * Describes one data definition of a report by extending DefObj with a query entity id, a data
 * source type, a main-source flag, a filter condition, two field sets and a map of parameter
 * sources. The info text is kept in the inherited property map under "info". Two definitions are
 * equal when their names are equal, and the hash code follows the name, so a definition's name
 * must not change while it is held in a hash-based set or map. Static helpers build the reserved
 * "context" and "report" parameter definitions and turn Parameter lists into DataParamSource
 * lists.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.data;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import com.dornemex.bos.ctrl.data.modal.DefObj;
import com.dornemex.bos.ctrl.data.modal.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.filter.FilterCondition;

public class DataExtend extends DefObj {
    /**
     * The ID_ constants are definition names; AbstractR1DataManager.isNameKeyWord reports both as
     * reserved.
     */
    public static final String ID_SYSTEM_PARAM = "context";
    public static final String ID_REPORT_PARAM = "report";
    /**
     * The TYPE_ constants are the keys that AbstractR1DataManager.getAllDataExtends accepts to
     * prepend the matching built-in definition.
     */
    public static final String TYPE_SYSTEM_PARAM = "param.context";
    public static final String TYPE_REPORT_PARAM = "param.report";
    private static final String P_INFO = "info";
    private FilterCondition filterCondition;
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	private Set<String> unionFields = new HashSet<String>();
    public Set<String> getUnionFields() {
		return unionFields;
	}

	public void setUnionFields(Set<String> unionFields) {
		this.unionFields = unionFields;
	}
	
	private boolean isMainDSField;
	private String dsType;
	private String queryEntityId;
    public boolean isMainDS() {
		return isMainDSField;
	}

	public void setMainDS(boolean isMainDS) {
		this.isMainDSField = isMainDS;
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

	/**
	 * Keyed by parameter name; getParentName looks up the key "param" plus this definition's name.
	 */
	private Map<String, DataParamSource> paramSources = new HashMap<String, DataParamSource>();

    private Set<String> usedFields = new HashSet<String>();

	public void addUsedField(String fieldKey) {
        usedFields.add(fieldKey);
    }

    public Set<String> getUsedFields() {
        return usedFields;
    }

    /**
     * For a definition named "detail", this reads key "paramdetail" and returns the data name that
     * it references. It returns an empty string, not null, when there is no such entry.
     */
    public String getParentName() {
        String paramKey = "param" + this.getName();
        DataParamSource dataParamSource = this.getParamSources().get(paramKey);

        if (dataParamSource != null) {
            return dataParamSource.getReferenceDataName();
        }

        return "";
    }

    public void setUsedFields(Set<String> usedFields) {
        this.usedFields = usedFields;
    }

    public DataExtend() {
    }

    public String getInfo() {
        // Casts the stored value, so a non-String under "info" throws ClassCastException.
        return (String)getProperties().get(P_INFO);
    }

    public void setInfo(String info) {
        getProperties().put(P_INFO, info);
    }

    public Map<String, DataParamSource> getParamSources() {
        return paramSources;
    }

    /**
     * Uses StringUtil.equals, while the manager's name checks use equalsIgnoreCase.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DataExtend) {
            return StringUtil.equals(this.getName(),
                                     ((DataExtend)obj).getName());
        }

        return false;
    }

    public int hashCode() {
        String name = this.getName();
        // A null name gives hash code 0.
        return name == null ? 0 : name.hashCode();
    }

    public DataExtend copyMe() {
        DataExtend instance = new DataExtend();

        instance.copy(this);
        // The copy shares the same paramSources map object, so parameter edits made through either
        // definition are seen by both.
        instance.paramSources = paramSources;

        return instance;
    }

    /**
     * Returns null for null input; otherwise it returns one DataParamSource per Parameter, in the
     * same order. Any element that is not a Parameter throws ClassCastException.
     */
    public static List params2ParamSources(List params) {
        if (params == null) {
            return null;
        }

        ArrayList paramSources = new ArrayList();
        for (Iterator it = params.iterator(); it.hasNext(); ) {
            Parameter param = (Parameter)it.next();
            DataParamSource dataParamSource = DataParamSource.create(param);
            paramSources.add(dataParamSource);
        }

        return paramSources;
    }

    /**
     * Each call returns a new object; the manager builds these on demand instead of keeping them
     * in its list.
     */
    public static DataExtend createSysParamDataExt() {
        DataExtend sysParamDataExt = new DataExtend();
        sysParamDataExt.setName(ID_SYSTEM_PARAM);
        sysParamDataExt.setAlias("(系统变量)");
        return sysParamDataExt;
    }

    public static DataExtend createReportParamDataExt() {
        DataExtend reportParamDataExt = new DataExtend();
        reportParamDataExt.setName(ID_REPORT_PARAM);
        reportParamDataExt.setAlias("(报表参数)");
        return reportParamDataExt;
    }
}
