/*
 * Resolves the flex entity type for a flex field from the basedata value it depends on, and caches
 * the result per reader instance. It uses the basedata's own flex property and entity name. When
 * the basedata has none and its master ID type is 2, it uses those of its master basedata,
 * together with the master's ID. The flex service supplies the property IDs, and the metadata
 * utility builds the type for this reader's bill.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;

/**
 * 根据弹性域字段和基础资料字段值获取弹性域实体（按弹性域字段、基础资料字段和基础资料ID缓存）。
 * 基础资料值是引出时序列化出的 JSON（Map）。
 */
public class FlexEntityTypeReader {

	private final Map<String, FlexEntityType> flexTypes = new HashMap<>();

	private final String billEntityNumber;

	public FlexEntityTypeReader(String billEntityNumber) {
		this.billEntityNumber = billEntityNumber;
	}

	public FlexEntityType read(FlexProp flexProp, BasedataProp refBaseProp, Map<String, Object> refBaseValue) {
		Object baseId = refBaseValue.get("id");
		// The key uses the ID read before any master substitution. A missing id becomes the text
		// null in the key.
		String cacheKey = flexProp.getName() + "|" + refBaseProp.getName() + "|" + baseId;
		FlexEntityType flexEntityType = flexTypes.get(cacheKey);
		if (flexEntityType != null) {
			return flexEntityType;
		}
		BasedataEntityType baseEntityType = (BasedataEntityType) refBaseProp.getComplexType();
		String relateBDEntityNumber = baseEntityType.getName();
		String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
		// 若引用的是master基础资料, 则读组织对应master基础资料的弹性域属性
		if (StringUtils.isBlank(baseEntityType.getFlexProperty()) && baseEntityType.getMasteridType() == 2) {
			BasedataProp masterProp = (BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName());
			relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
			relateBDEntityNumber = masterProp.getBaseEntityId();
			Object master = refBaseValue.get(baseEntityType.getMasteridPropName());
			// The master value may be an object or a serialized map. If no ID is found, the
			// original basedata ID stays.
			Object masterId = master instanceof DynamicObject ? ((DynamicObject) master).get("id")
					: master instanceof Map ? ((Map<?, ?>) master).get("id") : null;
			if (masterId != null) {
				baseId = masterId;
			}
		}
		List<Long> flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, baseId,
				relateBDFlexPropertyKey, true);
		flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(billEntityNumber, flexProp.getName(),
				flexProp.getFlexTypeId(), flexPropertyIds);
		flexTypes.put(cacheKey, flexEntityType);
		return flexEntityType;
	}
}
