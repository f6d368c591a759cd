package com.dornemex.bos.ctrl.script.scriptql;

import java.util.List;

/**
 * Paired before and after hooks for properties and methods; each after hook takes one more object
 * argument.
 */
public abstract interface IQLInvokeListener
{
  public abstract void beforeInvokeProperty(Object paramObject, String paramString);

  public abstract void afterInvokeProperty(Object paramObject1, String paramString, Object paramObject2);

  public abstract void beforeInvokeMethod(Object paramObject, String paramString, List paramList);

  public abstract void afterInvokeMethod(Object paramObject1, String paramString, List paramList, Object paramObject2);
}
