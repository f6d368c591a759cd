/*
 * Per-field converter contract. get picks an implementation by property type, initialize links it
 * to the context and the data writer, initColHeader claims its columns, and exportValue writes a
 * value for the active row. The Excel writer calls initialize and initColHeader once per field
 * during registration, and exportValue once for each value.
 */
package kd.bos.mvc.export.dataconvert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.service.metadata.export.ExportWriterFormat;

/**
 * 字段值引出转换：登记字段的列，把字段值写到这些列
 */
public interface IExportPropConvert {

	/**
	 * 按字段类型取转换器
	 */
	static IExportPropConvert get(IDataEntityProperty prop) {
		// The checks run in order and the first matching instanceof wins, so a property matching
		// several types gets the earlier converter; ItemClassProp and MaterielProp are tested
		// before BasedataProp. Any other property falls back to ExportPropConvert, and get never
		// returns ExportNullProp.
		if (prop instanceof ItemClassProp) {
			return new ExportItemClassProp(prop);
		} else if (prop instanceof MaterielProp) {
			return new ExportMaterialProp(prop);
		} else if (prop instanceof FlexProp) {
			return new ExportFlexProp(prop);
		} else if (prop instanceof BasedataProp) {
			return new ExportBasedataProp(prop);
		} else if (prop instanceof MulBasedataProp) {
			return new ExportMulBasedataProp(prop);
		} else if (prop instanceof ComboProp) {
			return new ExportComboProp(prop);
		} else if (prop instanceof DecimalProp) {
			return new ExportDecimalProp(prop);
		} else if (prop instanceof DateTimeProp) {
			return new ExportDateTimeProp(prop);
		} else if (prop instanceof TimeProp) {
			return new ExportTimeProp(prop);
		} else if (prop instanceof MuliLangTextProp) {
			return new ExportMuliLangTextProp(prop);
		} else if (prop instanceof LargeTextProp) {
			return new ExportLargeTextProp(prop);
		}
		return new ExportPropConvert(prop);
	}

	IDataEntityProperty getProp();

	void initialize(ExportDataContext context, IExportDataConvert exportDataConvert);

	/**
	 * 登记本字段从 col 开始的列，返回下一空闲列
	 */
	int initColHeader(ExportWriterFormat colFormats, int col);

	Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType);

	void exportValue(DynamicObject activeRow, Object value);
}
