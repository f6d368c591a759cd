/*
 * Mutable data-source parameter whose constructor and setters write the inherited id, associated
 * source, associated field and value directly, so a parameter can be built up step by step after
 * creation.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

import kd.bos.print.core.ctrl.common.variant.Variant;

public class SystemR1PrintDataParameter extends R1PrintDataParameter {

  public SystemR1PrintDataParameter(String id) {
    _id = id;
  }

  public void setId(String id) {
    _id = id;
  }

  public void setAssociateSource(String associateSource) {
    _associateSource = associateSource;
  }

  public void setAssociateField(String associateField) {
    _associateField = associateField;
  }

  public void setValue(Variant value) {
    _value = value;
  }
}
