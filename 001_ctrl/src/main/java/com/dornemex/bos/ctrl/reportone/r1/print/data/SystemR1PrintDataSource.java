/*
 * Mutable data source that lets callers set the inherited id, reference and sort list and add or
 * remove parameters. It adds two fields of its own: a special type, which switches the log text to
 * a short form, and a process class name.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

import kd.bos.print.core.ctrl.common.util.StringUtil;

import java.util.List;

public class SystemR1PrintDataSource extends R1PrintDataSource {

  private String _specialType;
  private String _processClassName;

  public void setId(String id) {
    _id = id;
  }

  public void addParam(SystemR1PrintDataParameter param) {
    _params.add(param);
  }

  /**
   * Finds the parameter by id through getParam and removes that same object. Returns null and
   * changes nothing when no parameter has the id; the cast throws ClassCastException if the match
   * is of another parameter type.
   */
  public SystemR1PrintDataParameter removeParam(String sId) {
    SystemR1PrintDataParameter toRet = (SystemR1PrintDataParameter)getParam(sId);
    if (toRet != null) {
      _params.remove(toRet);
      return toRet;
    }
    return null;
  }

  public void setReference(String reference) {
    _reference = reference;
  }

  /**
   * Keeps the given list itself rather than a copy, so later changes to it show through.
   */
  public void setSortFields(List sorts) {
    _sorts = sorts;
  }

  /**
   * 设置当前数据源的特殊类型。特殊数据源中的字段比较特殊
   */
  public void setSpecialType(String specialType) {
    _specialType = specialType;
  }

  public String getSpecialType() {
    return _specialType;
  }

  /**
   * 获取当前数据源的日志输出信息
   *
   * @return
   */
  @Override
  public String getLogString() {
    // An empty special type, as StringUtil judges it, falls back to the parent's text; otherwise
    // type X and reference R give "DS is special: X, MetaDataPK: R".
    if (StringUtil.isEmptyString(getSpecialType())) {
      return super.getLogString();
    } else {
      StringBuilder sbInfo = new StringBuilder("DS is special: ");
      sbInfo.append(getSpecialType());
      sbInfo.append(", MetaDataPK: ");
      sbInfo.append(getReference());
      return sbInfo.toString();
    }
  }

  public String getProcessClassName() {
    return _processClassName;
  }

  public void setProcessClassName(String processClassName) {
    _processClassName = processClassName;
  }
}
