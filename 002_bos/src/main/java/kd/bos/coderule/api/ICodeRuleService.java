/*
 * getNumber returns one number, while getBatchNumber returns a list for the same entity, data
 * entity and org, sized by count.
 */
package kd.bos.coderule.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编码规则服务: 按业务对象启用的编码规则为单据生成编号
 */
public interface ICodeRuleService {

    String getNumber(String entityNumber, DynamicObject dataEntity, String orgId);

    List<String> getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count);
}
