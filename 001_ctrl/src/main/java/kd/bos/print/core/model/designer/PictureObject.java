/*
 * Picture element for the print designer. It keeps an image expression and raw image bytes,
 * decodes the bytes into an Image whenever they are set, and carries a zoom mode and a flag for
 * whether the picture is linked to a field.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

import java.awt.Image;

/**
 * 普通图片对象
 * 
 */
public class PictureObject extends AbstractR1PrintObjectWidthData {

  /** 缩放：不缩放 */
  public static final int ZOOM_NONE = 0;
  /** 缩放：按比例缩放 */
  public static final int ZOOM_SCALE = 3;

  private String imageExpression;
  private byte[] imageContent;
  /**
   * Cached decode of imageContent; only setImageContent updates it, which keeps the two in step.
   */
  private Image img = null;
  private int scale = ZOOM_NONE;
  private boolean isLinkedField = false;

  @Override
  public String getIdPrefix() {
    return "picture";
  }

  @Override
  public String getTypePrompt() {
    return "图片";
  }

  /**
   * @return 图片公式
   */
  public String getImageExpression() {
    return imageExpression;
  }

  /**
   * @param image
   *          图片公式
   */
  public void setImageExpression(String image) {
    this.imageExpression = image;
  }

  /**
   * @return byte数组
   */
  public byte[] getImageContent() {
    // Returns the stored array itself, not a copy.
    return imageContent;
  }

  /**
   * 设置图片
   * 
   * @param bytes
   *          图片byte
   */
  public void setImageContent(byte[] bytes) {
    // The array is stored, not copied, so later edits to it do not refresh the decoded image.
    this.imageContent = bytes;
    // Null bytes clear the cached image; otherwise the bytes are decoded once here rather than on
    // every getImage call.
    if (imageContent == null) {
      img = null;
    } else {
      img = ImageUtil.makeImage(imageContent);
    }
  }

  /**
   * 获取图片
   * 
   * @return 图片
   */
  public Image getImage() {
    return img;
  }

  /**
   * @return 是否关联字段
   */
  public boolean isLinked() {
    return isLinkedField;
  }

  /**
   * @param isLinked
   *          是否关联字段
   */
  public void setLinked(boolean isLinked) {
    this.isLinkedField = isLinked;
  }

  /**
   * @return 缩放比例
   */
  public int getScale() {
    return scale;
  }

  /**
   * @param scale
   *          缩放比例
   */
  public void setScale(int scale) {
    // No range check: values other than ZOOM_NONE and ZOOM_SCALE are stored as given.
    this.scale = scale;
  }

  @Override
  public String getType() {
    return "Picture";
  }

}
