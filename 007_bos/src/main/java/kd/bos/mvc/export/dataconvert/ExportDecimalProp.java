/*
 * Formats decimal and big-integer values for export as NumberPrecision objects obtained from a
 * NumberFormatProvider built for each value. The provider uses the current row and a control row,
 * which is the nearest row up the parent chain holding the property's control field. The control
 * row's entity name is stored so getControlRow can find the same row again. Zero BigIntProp fields
 * that hide zeros export as null; null values and link entry values use the base formatting.
 */
package kd.bos.mvc.export.dataconvert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;

class ExportDecimalProp extends ExportPropConvert {
	
	/**
	 * Written by getNumberFormatProvider and read by getControlRow, so formatDecimal must build
	 * the provider before looking up the control row.
	 */
	private String controlEntityKey;
    private NumberFormatProvider numberFormatProvider;

    
    public ExportDecimalProp(IDataEntityProperty prop) {
	super(prop);
    }

    public DecimalProp getDecimalProp() {
	return (DecimalProp) getProp();
    }

    public NumberFormatProvider getNumberFormatProvider(DynamicObject activeRow) {
    	DynamicObject controlRow = null;
    	String controlPropName = getDecimalProp().getControlPropName();
		if (StringUtils.isBlank(controlPropName)) {
			// 无控制字段
			controlRow = activeRow;
		} else if (activeRow.getDynamicObjectType().getProperties().containsKey(controlPropName)) {
			//在当前行内
			controlRow = activeRow;
		} else {
			// Climbs parents until one declares the control field; if none does, the active row is
			// used and the control name is cleared so the format is not tied to a control field.
			DynamicObject parentRow = (DynamicObject)activeRow.getParent();
			while(parentRow != null 
					&& !parentRow.getDynamicObjectType().getProperties().containsKey(controlPropName)){
				parentRow = (DynamicObject)parentRow.getParent(); 
			}
			if(parentRow == null) {
				controlRow = activeRow;
				controlPropName = "";
			}else{
				controlRow=parentRow;
			}
		}
		this.controlEntityKey = controlRow.getDataEntityType().getName();
		
		// The provider gets a one-row collection holding only the active row.
		DynamicObjectCollection formatRows = new DynamicObjectCollection(activeRow.getDynamicObjectType(), null);
    	formatRows.add(activeRow);
        FmtField fmtField=new FmtField(getProp(),getProp().getName(), controlPropName);
    	List<FmtField> fmtFields = new ArrayList<FmtField>();
    	fmtFields.add(fmtField);
    	numberFormatProvider = new NumberFormatProvider(fmtFields, formatRows, controlRow);
    	return numberFormatProvider;	
    }
    
    private DynamicObject getControlRow(DynamicObject activeRow) {
        
        if(StringUtils.equals(activeRow.getDataEntityType().getName(), this.controlEntityKey)) {
        	return activeRow;
        } 
        
        // Returns null when no ancestor has the stored control entity name.
        DynamicObject parentRow = (DynamicObject)activeRow.getParent();
        while(parentRow != null 
        		&& !StringUtils.equals(parentRow.getDataEntityType().getName(), this.controlEntityKey)){
        	parentRow = (DynamicObject)parentRow.getParent();
        }
        return parentRow;
    }
    
    @Override
	public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
    	if (value == null) {
    		return super.formatValue(activeRow, value, exportFileType);
    	}
    	IDataEntityProperty prop = getProp();
    	if (prop.getParent() instanceof LinkEntryType) {
    		return super.formatValue(activeRow, value, exportFileType);
    	}
    	if (getProp() instanceof BigIntProp) {
    		//不显示零值的字段不导出0值
    		BigIntProp bigIntPro = (BigIntProp)getProp();
    		// The value must parse as a number; e.g. "0" and "0.00" both compare equal to zero and
    		// so return null.
    		if ((bigIntPro instanceof FieldProp) && !bigIntPro.isZeroShow() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
    			return null;
    		}
    	}
    	return formatDecimal(activeRow, value);
	}
    
	private Object formatDecimal(DynamicObject activeRow, Object value) {
		NumberFormatProvider formatProvider = getNumberFormatProvider(activeRow);
    	DynamicObject controlRow = getControlRow(activeRow);
    	NumberPrecision numberPrecision=formatProvider.getFormatPrecision(getProp().getName(),activeRow, controlRow);
        if(numberPrecision != null) {
        	// Grouping is switched off on the precision; a null precision is returned as is.
        	numberPrecision.setGroupingUsed(false);
        }
        return numberPrecision;
	}


    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
    	Object formatValue = formatValue(activeRow, value, ExportFileType.JSArray);
    	// BigDecimal results are written with toPlainString, e.g. 1E+3 becomes "1000".
    	if (formatValue instanceof BigDecimal) {
    		//防止科学计数
    		writeValue(((BigDecimal)formatValue).toPlainString());
    	} else {
    		writeValue(formatValue);
    	}
    }

}
