/*
 * Holds the name of a bound data source and the list of data type names it accepts;
 * isTypeSupproted answers by an exact, case-sensitive lookup in that list.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.data;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import java.util.ArrayList;

public class BindDataSource implements IBind.IBindDataSource {
	private String _ds;
	private ArrayList _supportedTypes;

	public BindDataSource(String[] supportedDataTypeNames) {
		setSupportedTypes(supportedDataTypeNames);
	}

	public void setDs(String ds) {
		_ds = ds;
	}

	public String getDs() {
		return _ds;
	}

	public boolean isTypeSupproted(String typeName) {
		if (_supportedTypes != null) {
			return _supportedTypes.contains(typeName);
		}

		return false;
	}

	/**
	 * Replaces any earlier list; a null array leaves the list empty, so every type is then
	 * reported as unsupported.
	 */
	public void setSupportedTypes(String[] typeNames) {
		_supportedTypes = new ArrayList();

		if (typeNames != null) {
			for (int i = 0; i < typeNames.length; i++) {
				_supportedTypes.add(typeNames[i]);
			}
		}
	}
}
