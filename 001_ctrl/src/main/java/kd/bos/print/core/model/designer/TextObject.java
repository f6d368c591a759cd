/*
 * Plain text element that starts with the default style switched to left alignment, names itself
 * Text, and reports no currency column support.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class TextObject extends AbstractTextObject {
  
  public TextObject() {
    //默认左对齐方式
    StyleAttributes sa = Styles.getDefaultSA();
    sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
    this.setStyleAttribute(sa);
  }

  @Override
  public String getType() {
    return "Text";
  }

  @Override
  public String getIdPrefix() {
    return "text";
  }

  @Override
  public String getTypePrompt() {
    return "文字";
  }

  @Override
  public boolean isCurrencyColumnSupport() {
    // Always false, so text objects are left out of currency column handling.
    return false;
  }
}
