/*
 * Base for print data providers that restates the interface's three operations as abstract, so
 * subclasses must supply the rows for a data source, the main entity type and the loaded data
 * entities.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public abstract class AbstractPrintDataProvider implements IPrintDataProvider {

  @Override
  public abstract List<DynamicObject> getData(R1PrintDataSource rds) throws Exception;

  @Override
  public abstract MainEntityType getMainEntityType();

  @Override
  public abstract DynamicObjectCollection getDataEntities();
}
