/*
 * Paints an ImageCell through one shared view instance. The superclass paints the background, the
 * style's borders and padding give the content box, and ScaleUtil gives a zoom factor from the
 * image size. The image is then drawn into a scaled copy of the graphics, with the content box
 * pre-divided by the zoom so it lands back on its original area.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.common.util.ScaleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.PainterInfo;

public class ImageCellView extends BasicPainterView {
  /**
   * This single instance is shared by every caller of createPainterView, so the view keeps no
   * per-cell state.
   */
  protected static ImageCellView imageUI = new ImageCellView();

  public static BasicPainterView createPainterView() {
    return imageUI;
  }

  @Override
  public void paint(Graphics g, IPainter painter, PainterInfo graInfo) {
    super.paint(g, painter, graInfo);
    Rectangle2D.Float rc = painter.getPainterBounds();

    Style style = painter.getStyle();
    // A missing style falls back to an empty style so the content bounds can still be computed.
    if (style == null)
      style = Styles.getStyle(Styles.getEmptySA());
    Rectangle rcContent = StyleRender.getContentBounds((int)rc.width, (int)rc.height, style);

    ImageCell imageCell = (ImageCell)painter;
    double zoom = zoomInRect(imageCell, rcContent);
    // Scaling a copy keeps the zoom off the caller's graphics; the copy is disposed once drawing
    // ends.
    g = g.create();
    ((Graphics2D)g).scale(zoom, zoom);
    StyleRender.drawImange(imageCell.getImage(), rcContent, style, 
      imageCell.getScale(), 
      g);
    g.dispose();
  }

  /**
   * Uses the image's pixel size, or the cell's own size when there is no image, as the source. A
   * zoom of 2 turns a 100 by 50 target into 50 by 25, which the doubled graphics draw back at 100
   * by 50. A zoom of exactly 1 or one that is not positive leaves the rectangle unchanged.
   */
  private double zoomInRect(ImageCell imageCell, Rectangle targetRect)
  {
    Image image = imageCell.getImage();

    int width = 0; int height = 0;
    if (image == null) {
      width = (int)imageCell.getWidth();
      height = (int)imageCell.getHeight();
    } else {
      width = image.getWidth(null);
      height = image.getHeight(null);
    }
    Dimension srcSize = new Dimension(width, height);
    double zoom = ScaleUtil.makeScale(imageCell.getScale(), srcSize, targetRect);
    if ((zoom != 1.0D) && (zoom > 0.0D)) {
      targetRect.setRect(targetRect.x / zoom, targetRect.y / zoom, 
        targetRect.width / zoom, 
        targetRect.height / zoom);
    }
    return zoom;
  }
}
