/*
 * Defines a hook that takes the rows already fetched for a data source and returns a reworked list
 * for special reports.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 抽象的数据处理类，针对一些特殊的报表，进行特殊的处理
 */
public abstract class AbstractDataProcessor {
  public abstract List<DynamicObject> process(final List<DynamicObject> result, R1PrintDataSource rds) throws Exception;
}
