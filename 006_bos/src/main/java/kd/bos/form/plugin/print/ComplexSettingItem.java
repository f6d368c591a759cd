package kd.bos.form.plugin.print;

import java.io.Serializable;

/**
 * A row of the advanced print setting: bills that its filter condition matches (type 1), or all
 * the others (type 2), print with its template.
 */
public class ComplexSettingItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean enable;
	private Object filtercondition;
	private String filtername;
	private String filtertemplateid;
	private int filtertype = 1;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public Object getFiltercondition() {
		return filtercondition;
	}

	public void setFiltercondition(String filtercondition) {
		this.filtercondition = filtercondition;
	}

	public String getFiltername() {
		return filtername;
	}

	public void setFiltername(String filtername) {
		this.filtername = filtername;
	}

	public String getFiltertemplateid() {
		return filtertemplateid;
	}

	public void setFiltertemplateid(String filtertemplateid) {
		this.filtertemplateid = filtertemplateid;
	}

	public int getFiltertype() {
		return filtertype;
	}

	public void setFiltertype(int filtertype) {
		this.filtertype = filtertype;
	}
}
