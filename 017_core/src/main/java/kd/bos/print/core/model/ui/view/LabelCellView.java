/*
 * Paints a LabelCell through one shared view instance: an opaque background, the style's borders,
 * then the cell's resolved text, optionally converted by STConverter, inside the content box. The
 * text is drawn by the painter's own IRender when it has one, otherwise by StyleRender.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.common.util.STConverter;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.IRender;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.PainterInfo;

public class LabelCellView extends BasicPainterView {
  protected static LabelCellView labelUI = new LabelCellView();

  public static BasicPainterView createPainterView() {
    return labelUI;
  }

  @Override
  public void paint(Graphics g, IPainter painter, PainterInfo graInfo) {
    Rectangle2D.Float rc = painter.getPainterBounds();

    Color backColor = painter.getBackGround();
    // Only fully opaque colours (alpha 255) are filled; translucent backgrounds are skipped
    // entirely.
    if ((backColor != null) && (backColor.getAlpha() == 255)) {
      Color oldColor = g.getColor();
      g.setColor(backColor);
      ((Graphics2D)g).fill(new Rectangle2D.Float(0.0F, 0.0F, rc.width, rc.height));
      g.setColor(oldColor);
    }

    Style style = painter.getStyle();

    // Borders are drawn with the style as given, possibly null, before the default style is
    // substituted for the text.
    StyleRender.drawBorders(0.0F, 0.0F, rc.width, rc.height, style, g);
    if (style == null) {
      style = Styles.getDefaultStyle();
    }

    IRender render = painter.getRender();
    Rectangle rcContent = StyleRender.getContentBounds((int)rc.width, (int)rc.height, style);

    String text = ((LabelCell)painter).getParserText(graInfo);

    // An encode of 1 passes the text through tc2sc and 2 through sc2tc; any other value leaves it
    // unchanged.
    int encode = graInfo.getEncode();
    if (encode == 1) {
      text = STConverter.tc2sc(text);
    } else if (encode == 2) {
      text = STConverter.sc2tc(text);
    }

    boolean isBlackWhite = ((LabelCell)painter).isBlackWhite();
    // The flag is set on StyleRender before every draw, so one label's setting does not carry over
    // to the next.
    StyleRender.setBlackWhite(isBlackWhite);
    // A custom render takes precedence and receives the painter itself alongside the content box,
    // text and style.
    if (render == null)
    {
      StyleRender.drawText(g, rcContent, text, 
        style, 
        ((LabelCell)painter).isKeepClip(), 
        0);
    }
    else
      render.drawText(g, rcContent, 
        text, style, painter);
  }
}
