/*
 * Page element of the print designer. It holds an optional background picture with its decoded
 * Image and X/Y offsets, flags for fitting the body to the paper, and a footer height. It also
 * checks which children extend past given page bounds. Width always follows the paper, while the
 * height and consult-page flags can be set and start true. Each page is locked as soon as it is
 * created.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.model.AbstractR1Page;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

import java.awt.Image;
import java.util.Iterator;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 页配置信息
 */
public class R1PrintPage extends AbstractR1Page {

  private static final Log log = LogFactory.getLog(R1PrintPage.class);

  private byte[] imageContent;
  private Image img = null;
  private int pictureOffSetX;
  private int pictureOffSetY;

  /**
   * Both fit flags default to true, so a new page fits its body to the paper until a setter turns
   * this off.
   */
  private boolean isConsultPageField = true;
  private boolean isHeightSyncFromPaperField = true;
  /**
   * Backs the overridden footer accessors below instead of the parent's storage; starts at 0.
   */
  private int footerHeight;

  public R1PrintPage() {
    super();
    // Locks the page right after the base constructor runs.
    setLocked(true);
  }

  /**
   * 获取页内容X偏移量。
   * 
   * @return 返回X偏移量。
   */
  public final int getPictureOffSetX() {
    return pictureOffSetX;
  }

  /**
   * 设置页内容X偏移量。
   * 
   * @param pictureOffSetX
   *          偏移量。
   */
  public final void setPictureOffSetX(final int pictureOffSetX) {
    this.pictureOffSetX = pictureOffSetX;
  }

  /**
   * 获取页内容Y偏移量。
   * 
   * @return 返回Y偏移量。
   */
  public final int getPictureOffSetY() {
    return pictureOffSetY;
  }

  /**
   * 设置页内容Y偏移量。
   * 
   * @param pictureOffSetY
   *          偏移量。
   */
  public final void setPictureOffSetY(final int pictureOffSetY) {
    this.pictureOffSetY = pictureOffSetY;
  }

  /**
   * @return 是否根据纸型调整主题总宽度。
   */
  public final boolean isConsultPage() {
    return isConsultPageField;
  }

  /**
   * @param isConsultPage
   *          根据纸型调整主体总宽度。
   */
  public final void setConsultPage(final boolean isConsultPage) {
    this.isConsultPageField = isConsultPage;
  }

  @Override
  public int getFooterHeight() {
    return footerHeight;
  }

  @Override
  public void setFooterHeight(int footerHeight) {
    this.footerHeight = footerHeight;
  }

  @Override
  public String getType() {
    return "Page";
  }

  @Override
  public String getIdPrefix() {
    return "page";
  }

  @Override
  public String getTypePrompt() {
    return "页";
  }

  public String[] getPropertyPanelKeys(ICompositeObject parentObject) {
    // Returns null for any parent object, so callers must handle a null array.
    return null;
  }

  /**
   * 设置页背景图片。
   * 
   * @param bytes
   *          图片byte数组。
   */
  public void setImageContent(byte[] bytes) {
    // Stores the array as given and decodes it at once; null clears the cached image, so getImg
    // then returns null.
    this.imageContent = bytes;
    if (imageContent == null) {
      img = null;
    } else {
      img = ImageUtil.makeImage(imageContent);
    }
  }

  /**
   * 获取页背景图片byte数组。
   * 
   * @return 返回图片byte数组。
   */
  public byte[] getImageContent() {
    return imageContent;
  }

  /**
   * 返回图片。
   * 
   * @return 图片。
   */
  public final Image getImg() {
    return img;
  }

  /**
   * 是否根据纸型调整主体总宽度。
   * 
   * @return 始终为true
   */
  public boolean isWidthSyncFromPaper() {
    // Unlike the height flag there is no backing field, so a page cannot record any other width
    // setting.
    return true;
  }

  /**
   * 宽度始终根据纸型调整，设置无效。
   * 
   * @param sync
   *          是否根据纸型调整主体总宽度。
   */
  public void setWidthSyncFromPaper(boolean sync) {
  }

  /**
   * 是否根据纸型调整主体总高度。
   * 
   * @return 是否根据纸型调整主体总高度
   */
  public boolean isHeightSyncFromPaper() {
    return isHeightSyncFromPaperField;
  }

  /**
   * @param sync
   *          是否根据纸型调整主体总高度。
   */
  public void setHeightSyncFromPaper(boolean sync) {
    this.isHeightSyncFromPaperField = sync;
  }

  /**
   * 报表元是否存在报表外的情况
   * 
   * @param pageWidth
   * @param pageHeight
   * @return
   */
  public boolean[] checkChildrenOutside(int pageWidth, int pageHeight) {
    // Index 0 flags horizontal overflow and index 1 vertical overflow; both start false, so a page
    // with no children returns {false, false}.
    boolean[] result = new boolean[2];
    // Every child must be an IReportObject, or the cast below throws ClassCastException; the loop
    // checks all children even after a hit.
    Iterator itr = getChildren().iterator();
    while (itr.hasNext()) {
      IReportObject reportObj = (IReportObject) itr.next();

      // The right edge is X plus width: X 1000 and width 500 against pageWidth 1400 gives 1500 >
      // 1400, so index 0 becomes true. An edge exactly on the bound still counts as inside.
      if (reportObj.getXLom() + reportObj.getWidthLom() > pageWidth) {
        result[0] = true;
      }

      // The bottom edge is Y plus height, compared strictly with pageHeight the same way as the
      // width test.
      if (reportObj.getYLom() + reportObj.getHeightLom() > pageHeight) {
        result[1] = true;
      }
    }

    return result;
  }
}
