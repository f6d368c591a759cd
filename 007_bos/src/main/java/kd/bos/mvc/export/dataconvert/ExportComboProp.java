/*
 * Writes a combo value as item descriptions: the value string is split on commas, each non-blank
 * name is replaced by its item description (or kept as is when it has none), and the parts are
 * joined with commas. Results are memoized per raw value string in itemDescs.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;

class ExportComboProp extends ExportPropConvert {

    private Map<String, String> itemDescs = new HashMap<String, String>();

    public ComboProp getComboProp() {
	return (ComboProp) getProp();
    }

    public ExportComboProp(IDataEntityProperty prop) {
	super(prop);
    }

    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
	String formatValue = value.toString();
	String writeValue = itemDescs.get(formatValue);
	if (writeValue != null) {
	    writeValue(writeValue);
	    return;
	}

	List<String> names = Arrays.asList(formatValue.split(","));
	List<String> descs = new ArrayList<String>();
	for (String name : names) {
	    if (StringUtils.isBlank(name)) {
		continue;
	    }
	    String desc = getComboProp().getItemByName(name);
	    if (StringUtils.isNotBlank(desc)) {
		descs.add(desc);
	    } else {
		descs.add(name);
	    }
	}
	// When every part is blank, e.g. ",,", writeValue stays null; null is cached and written, and
	// the next call with that value recomputes it.
	if (!descs.isEmpty()) {
	    writeValue = String.join(",", descs);
	}
	itemDescs.put(formatValue, writeValue);
	writeValue(writeValue);
    }

}
