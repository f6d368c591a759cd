/*
 * Holds the left, center and right text of a header or footer, plus its height and style. isEmpty
 * is true only when all three texts are empty, so a model that has only a height or style set
 * still counts as empty.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class HeaderOrFooterModel {

  private String _left;
  private String _center;
  private String _right;
  private int _heightLom;
  /**
   * Starts with the default style attributes from Styles until setSa replaces them.
   */
  private StyleAttributes _sa = Styles.getDefaultSA();

  public int getHeightLom() {
    return _heightLom;
  }

  public void setHeightLom(int heightLom) {
    _heightLom = heightLom;
  }

  public String getLeft() {
    return _left;
  }

  public void setLeft(String left) {
    _left = left;
  }

  public String getCenter() {
    return _center;
  }

  public void setCenter(String center) {
    _center = center;
  }

  public String getRight() {
    return _right;
  }

  public void setRight(String right) {
    _right = right;
  }

  public StyleAttributes getSa() {
    return _sa;
  }

  public void setSa(StyleAttributes sa) {
    _sa = sa;
  }

  public boolean isEmpty() {
    return StringUtil.isEmptyString(_left) && StringUtil.isEmptyString(_center) && StringUtil.isEmptyString(_right);
  }
}
