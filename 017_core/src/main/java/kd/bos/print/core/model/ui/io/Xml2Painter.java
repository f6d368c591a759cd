/*
 * Builds a tree of IPainter components from JDOM elements by dispatching on each element's tag
 * name. parsePainter picks a parser for the tag. Each parser creates its component, applies the
 * shared attributes through parseCommon and then reads its own attributes. Container tags (Page,
 * Canvas, Paper) recurse through parseChildren back into parsePainter, and table cells do the same
 * for their content. The style map given to the constructor is shared by every parser for
 * resolving style ids, and tags not handled here are passed to a translator registered with
 * KDPrinter, which receives this parser so it can call back into it.
 */
package kd.bos.print.core.model.ui.io;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import kd.bos.print.core.ctrl.common.util.ObjectUtil;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.TableSplitRectInfoXml;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate2;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IDecorate;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.LineBorder;
import kd.bos.print.core.model.ui.component.LineCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.model.ui.component.StyleCell;
import kd.bos.print.core.model.ui.component.TableCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;

import org.jdom.Element;

public class Xml2Painter {
  /**
   * Style objects keyed by the id used in "style", "aroundstyleN" and diagonal header attributes;
   * when the map is null every lookup returns null.
   */
  private Map styles;

  public Xml2Painter(Map styles) {
    this.styles = styles;
  }

  public IPainter parsePainter(Element xml) {
    String tag = xml.getName();

    if ("Label".equals(tag))
      return parseLabel(xml);

    if ("StyleCell".equals(tag))
      return parseStyleCell(xml);

    if ("ImageCell".equals(tag))
      return parseImage(xml);

    if ("Line".equals(tag))
      return parseLine(xml);

    if ("Page".equals(tag))
      return parsePage(xml);

    if ("Canvas".equals(tag))
      return parseCanvas(xml);

    if ("Paper".equals(tag))
      return parsePaper(xml);

    if ("VariantLabel".equals(tag))
      return parseVariantLabel(xml);

    if ("Table".equals(tag)) {
      return parseTable(xml);
    }

    // Fallback for tags not matched above: only a translator implementing IXmlTranslate2 is used;
    // a plain IXmlTranslate or no translator ends in the exception below.
    IPainter painter = null;
    IXmlTranslate xmlTrans = KDPrinter.getPainterXmlTranslate(xml.getName());
    if ((xmlTrans instanceof IXmlTranslate2)) {
      ((IXmlTranslate2)xmlTrans).setXml2Painter(this);
      painter = (IPainter)xmlTrans.fromXmlElement(xml);
      return painter;
    }

    throw new UnsupportedOperationException("xml:[" + xml.getName() + "]:can't load.");
  }

  private void parseChildren(Canvas cv, Element xml) {
    Iterator itr = xml.getChildren().iterator();
    while (itr.hasNext()) {
      IPainter pnt = parsePainter((Element)itr.next());
      // A translator may return null, so null results are skipped rather than added to the canvas.
      if (pnt != null)
        cv.addPainter(pnt);
    }
  }

  /**
   * Every attribute is optional, but the bounds are keyed on "x" alone: once "x" is present, "y",
   * "width" and "height" must be present too, or Float.parseFloat receives null and throws.
   */
  public void parseCommon(IPainter pnt, Element xml)
  {
    if (xml.getAttributeValue("x") != null) {
      float x = Float.parseFloat(xml.getAttributeValue("x"));
      float y = Float.parseFloat(xml.getAttributeValue("y"));
      float width = Float.parseFloat(xml.getAttributeValue("width"));
      float height = Float.parseFloat(xml.getAttributeValue("height"));
      pnt.setPainterBounds(x, y, width, height);
    }

    if (xml.getAttributeValue("background") != null) {
      String rgb = xml.getAttributeValue("background");
      pnt.setBackGround(KDPrinterUtils.hexToColor(rgb));
    }

    if (xml.getAttributeValue("style") != null) {
      String styleID = xml.getAttributeValue("style");
      // An id missing from the map yields a null style, which is still set on the painter.
      Style style = getStyle(styleID);
      pnt.setStyle(style);
    }

    String decorate = xml.getAttributeValue("decorate");
    if (decorate != null) {
      IDecorate lineDecorate = parseLineDecorate(decorate);
      pnt.setDecorate(lineDecorate);
    }

    String extend = xml.getAttributeValue("extend");
    if (extend != null) {
      pnt.setPainterExtend(Float.parseFloat(extend));
    }

    String layer = xml.getAttributeValue("layer");
    if (layer != null)
      pnt.setLayer(Integer.parseInt(layer));
  }

  /**
   * Splits the value at the first colon into a name and an integer type; with no colon, or with a
   * name other than LineBorder's, it returns null and parseCommon sets a null decorate.
   */
  private IDecorate parseLineDecorate(String decorate)
  {
    LineBorder de = null;
    int index = decorate.indexOf(":");
    String name = null;
    String type = null;
    if (index >= 0) {
      name = decorate.substring(0, index);
      type = decorate.substring(index + 1);
    }

    if (LineBorder.getName().equals(name)) {
      de = new LineBorder();
      de.setType(Integer.parseInt(type));
    }
    return de;
  }

  /**
   * Unlike getStyle, returns the raw map entry without casting, so callers can fetch non-Style
   * objects by id.
   */
  public Object getObject(String Id)
  {
    return this.styles != null ? this.styles.get(Id) : null;
  }

  private Style getStyle(String styleID) {
    return this.styles != null ? (Style)this.styles.get(styleID) : null;
  }

  public StyleCell parseStyleCell(Element xml) {
    StyleCell lbl = new StyleCell();
    parseCommon(lbl, xml);
    lbl.setText(xml.getText());
    // Attribute "aroundstyleN" maps to StylesDir[N], so N runs from 0 up to one less than the
    // array length.
    for (int i = 0; i < StyleCell.StylesDir.length; i++) {
      String id = xml.getAttributeValue("aroundstyle" + i);
      if (id != null) {
        Style style = getStyle(id);
        lbl.setAroundStyles(StyleCell.StylesDir[i], style);
      }
    }
    String isBlackWhite = xml.getAttributeValue("isBlackWhite");
    // A missing attribute parses as false, so a StyleCell is always given an explicit
    // black-and-white flag.
    lbl.setBlackWhite(Boolean.parseBoolean(isBlackWhite));
    int borderSpace = 1;
    if (xml.getAttributeValue("borderspace") != null)
    {
      // The local default of 1 only matters inside this branch; without the attribute
      // setBorderSpace is never called and the cell keeps its own default.
      borderSpace = Integer.parseInt(xml.getAttributeValue("borderspace"));
      lbl.setBorderSpace(borderSpace);
    }
    // "bordermode" is required: a missing value makes Integer.parseInt throw
    // NumberFormatException.
    int borderMode = Integer.parseInt(xml.getAttributeValue("bordermode"));
    lbl.setBorderMode(borderMode);

    Element diagonal = xml.getChild("DiagonalHeader");
    if (diagonal != null) {
      // The diagonal header is resolved against the same style map as the cell itself.
      AbstractTableSplitRectInfo info = TableSplitRectInfoXml.fromXml(diagonal, this.styles);
      lbl.setDiagonalInfo(info);
    }
    return lbl;
  }

  public LabelCell parseLabel(Element xml) {
    LabelCell lbl = new LabelCell();
    parseCommon(lbl, xml);
    String isBlackWhite = xml.getAttributeValue("isBlackWhite");
    // Unlike parseStyleCell, the flag is only touched when the attribute exists.
    if (isBlackWhite != null) {
      lbl.setBlackWhite(Boolean.parseBoolean(isBlackWhite));
    }
    lbl.setText(xml.getText());
    return lbl;
  }
  public LabelCell parseVariantLabel(Element xml) {
    VariantLabelCell lbl = new VariantLabelCell();
    parseCommon(lbl, xml);
    lbl.setText(xml.getText());
    return lbl;
  }

  public LineCell parseLine(Element xml) {
    LineCell ln = new LineCell();
    parseCommon(ln, xml);

    if (xml.getAttributeValue("color") != null) {
      String rgb = xml.getAttributeValue("color");
      ln.setColor(KDPrinterUtils.hexToColor(rgb));
    }

    // As with bounds, the endpoints are keyed on "x1" alone; "y1", "x2" and "y2" must then also be
    // present.
    if (xml.getAttributeValue("x1") != null) {
      String x1 = xml.getAttributeValue("x1");
      String y1 = xml.getAttributeValue("y1");
      String x2 = xml.getAttributeValue("x2");
      String y2 = xml.getAttributeValue("y2");
      ln.setLine(Float.parseFloat(x1), Float.parseFloat(y1), Float.parseFloat(x2), Float.parseFloat(y2));
    }

    return ln;
  }

  public ImageCell parseImage(Element xml) {
    ImageCell img = new ImageCell();
    parseCommon(img, xml);

    String text = xml.getText();
    if (!StringUtil.isEmptyString(text)) {
      // The element text holds a serialized ImageIcon that ObjectUtil turns back into an object;
      // empty text leaves the cell without an image.
      ImageIcon image = (ImageIcon)ObjectUtil.stringToObject(text);
      if (image != null)
        img.setImage(image.getImage());
    }
    String scale = xml.getAttributeValue("scale");
    // An empty "scale" is treated like an absent one and leaves the cell's own scale in place.
    if ((scale != null) && (!"".equals(scale)))
      img.setScale(Integer.parseInt(scale));
    return img;
  }

  public Canvas parseCanvas(Element xml) {
    Canvas pg = new Canvas();
    // Common attributes are applied before the children are parsed, so the container already has
    // its bounds and style when children are added.
    parseCommon(pg, xml);
    parseChildren(pg, xml);
    return pg;
  }

  public Page parsePage(Element xml) {
    Page pg = new Page();
    parseCommon(pg, xml);
    parseChildren(pg, xml);
    return pg;
  }

  private IPainter parseTable(Element xml) {
    // "rows" and "columns" are comma-separated sizes whose counts fix the grid, e.g. rows="20,30"
    // and columns="50,50,60" give a 2 by 3 table with those heights and widths.
    String rows = xml.getAttributeValue("rows");
    String columns = xml.getAttributeValue("columns");

    float[] rowsHeight = StringUtil.str2FloatArray(rows, ",");
    float[] columnsHeight = StringUtil.str2FloatArray(columns, ",");
    // The table must be built before parseCommon because its constructor needs the row and column
    // counts.
    TableCell table = new TableCell(rowsHeight.length, columnsHeight.length);

    parseCommon(table, xml);
    table.setRows(rowsHeight);
    table.setColumns(columnsHeight);

    String grid = xml.getAttributeValue("grid");
    // Only the exact string "true" turns the grid on; a missing or differently cased value turns
    // it off.
    table.setGrid("true".equals(grid));

    List cellChildren = xml.getChildren("cell");
    int size = cellChildren.size();
    for (int i = 0; i < size; i++) {
      Element cell = (Element)cellChildren.get(i);

      int rowIndex = Integer.parseInt(cell.getAttributeValue("row"));
      int colIndex = Integer.parseInt(cell.getAttributeValue("column"));
      List content = cell.getContent();
      int length = content.size();
      // Only the first element child of a cell is parsed; text nodes are skipped and the break
      // ignores any later elements. The parsed painter must be a StyleCell for the cast to
      // succeed.
      for (int j = 0; j < length; j++) {
        Object pXml = content.get(j);
        if ((pXml instanceof Element)) {
          IPainter painter = parsePainter((Element)pXml);
          table.setValue(rowIndex, colIndex, (StyleCell)painter);
          break;
        }
      }

    }

    // Merge blocks name their corners with "row", "col", "row2" and "col2", whereas cells use
    // "column".
    List mergChildren = xml.getChildren("mergeblock");
    int size1 = mergChildren.size();
    for (int i = 0; i < size1; i++) {
      Element block = (Element)mergChildren.get(i);
      int row = Integer.parseInt(block.getAttributeValue("row"));
      int col = Integer.parseInt(block.getAttributeValue("col"));
      int row2 = Integer.parseInt(block.getAttributeValue("row2"));
      int col2 = Integer.parseInt(block.getAttributeValue("col2"));
      table.addMerge(row, col, row2, col2);
    }
    return table;
  }

  public Paper parsePaper(Element xml) {
    Paper pp = new Paper();
    parseCommon(pp, xml);
    parseChildren(pp, xml);
    return pp;
  }
}
