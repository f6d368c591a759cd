/*
 * Base builder for simple print data sources. build calls init, which subclasses use to set key,
 * name and dsType, then returns a map of those values with the list from buildItems. Field nodes
 * for single properties are made by createFieldNode, which picks a control type and a text format
 * from the property's class.
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.FieldType;
import kd.bos.print.business.designer.datasource.IDsBuilder;

public abstract class SimpleDsBuilder implements IDsBuilder {

	protected static final String PROJECT_NAME = "bos-print-business";
	protected String key;
	protected String name;
	protected DsType dsType;
	/**
	 * Data sources built here are marked as data sources unless a subclass changes this flag.
	 */
	protected Boolean isDs = Boolean.TRUE;
	protected String entityNum;

	/**
	 * Stores the form id used as the entity number for metadata lookups and returns this builder
	 * so the call can be chained before build.
	 */
	public SimpleDsBuilder setEntityNum(String formId) {
		this.entityNum = formId;
		return this;
	}

	@Override
	public Map<String, Object> build() {
		init();

		Map<String, Object> ds = new HashMap<>(16);
		ds.put("Key", key);
		// dsType must have been set by init, since its code and icon are read here.
		ds.put("DsType", dsType.getCode());
		ds.put("Icon", dsType.getIcon());
		ds.put("IsDs", isDs);
		ds.put("Name", name);
		ds.put("Items", buildItems());
		return ds;
	}

	@Override
	public List buildItems() {

		// The default has no items; subclasses override this to list their fields.
		return new ArrayList();
	}

	protected Map<String, Object> createFieldNode(DynamicSimpleProperty property) {
		return createFieldNode(property, null);
	}

	protected Map<String, Object> createFieldNode(DynamicSimpleProperty property, String viewName) {
		Map<String, Object> node = new HashMap<>();
		node.put("Key", property.getName());
		node.put("Type", getControlType(property));
		node.put("Name", property.getDisplayName().toString());
		// ViewName is only added when a non-blank name is given, so the one-argument overload
		// leaves it out.
		if (StringUtils.isNotBlank(viewName)) {
			node.put("ViewName", viewName);
		}
		node.put("IsField", Boolean.TRUE);
		setAttr(node, property);

		return node;
	}

	private static String getControlType(DynamicSimpleProperty property) {
		String type;
		// Only picture properties get the image control; every other property, dates and amounts
		// included, uses the text control.
		if (property instanceof PictureProp) {
			type = FieldType.Image.getCode();
		} else {
			type = FieldType.Text.getCode();
		}

		return type;
	}

	private static Map setAttr(Map<String, Object> node, DynamicSimpleProperty property) {
		final Map<String, Object> intiAttr = new HashMap<>();
		FieldType fieldType = getFieldType(property);
		intiAttr.put("TextFormat", fieldType.getCode());
		// 设置图标
		node.put("Icon", fieldType.getIcon());
		node.put("InitAttr", intiAttr);
		return intiAttr;
	}

	private static FieldType getFieldType(DynamicSimpleProperty property) {
		FieldType fieldType;
		// The checks run top to bottom and the first match wins, so a property that matched more
		// than one check would get the earliest type listed.
		if (property instanceof DateProp || property instanceof DateTimeProp) {
			fieldType = FieldType.Date;
		} else if (property instanceof TimeProp) {
			fieldType = FieldType.Time;
		} else if (property instanceof AmountProp || property instanceof PriceProp) {
			fieldType = FieldType.Amount;
		} else if (property instanceof DecimalProp) {
			fieldType = FieldType.Number;
		} else if (property instanceof PictureProp) {
			fieldType = FieldType.Image;
		} else {
			fieldType = FieldType.Text;
		}
		return fieldType;
	}
}
