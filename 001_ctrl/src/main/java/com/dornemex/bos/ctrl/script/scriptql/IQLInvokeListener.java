/*
 * Callbacks fired before and after a property read or method call on a target object, given its
 * name, arguments and, afterwards, the value or result.
 */
package com.dornemex.bos.ctrl.script.scriptql;

import java.util.List;

public abstract interface IQLInvokeListener
{
  public abstract void beforeInvokeProperty(Object target, String property);

  public abstract void afterInvokeProperty(Object target, String property, Object value);

  public abstract void beforeInvokeMethod(Object target, String method, List args);

  public abstract void afterInvokeMethod(Object target, String method, List args, Object result);
}
