/*
 * Callback asked for a variable's string value by type and name.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

@FunctionalInterface
public interface IPrintVariantListener {

  String requestVar(String vType, String vName);
}
