/*
 * Base for translators that turn one designer report object into a print widget. The importer sets
 * itself and the node, then importing has the subclass create the widget, copies the shared
 * element and layout properties, and lets the subclass add its own. Container subclasses call
 * importChildren, which hands each child back to the importer, so nested designs are converted
 * recursively. The node sits in a field, so one instance works on one node at a time.
 */
package kd.bos.print.core.execute.importer;

import java.awt.Rectangle;
import java.util.Iterator;

import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PrintAtPage;

public abstract class AR1PNode_D2W
{
  private IReportObject node;
  private R1PrintD2WImporter importer;
  private PrintServicePluginProxy pluginProxy;
  
  protected R1PrintD2WImporter getImporter()
  {
    return this.importer;
  }
  
  public void setImporter(R1PrintD2WImporter importer) {
    this.importer = importer;
  }
  
  private IReportObject getNode() {
    return this.node;
  }
  
  public void setNode(IReportObject node) {
    this.node = node;
  }
  
  public PrintServicePluginProxy getPluginProxy() {
    return this.pluginProxy;
  }
  
  public void setPluginProxy(PrintServicePluginProxy pluginProxy) {
    this.pluginProxy = pluginProxy;
  }
  
  public IPrintWidget importing()
  {
    // Common properties are applied before importSpecial, so subclass code can read or overwrite
    // them.
    IPrintWidget widget = createWidget(getNode());
    importCommon(getNode(), widget);
    importSpecial(getNode(), widget);
    return widget;
  }
  
  private static void importCommon(IReportObject design, IPrintWidget widget)
  {
    importElementCommon(design, widget);
    widget.setType(design.getType());
    // Position and size come from the design's Lom values, e.g. x 10, y 20, width 100, height 50
    // give Rectangle(10, 20, 100, 50).
    Rectangle rect = new Rectangle(design.getXLom(), design.getYLom(), design.getWidthLom(), design.getHeightLom());
    widget.setRectangle(rect);
    widget.setHFill(design.isHorizontalFill());
    widget.setVFill(design.isVerticalFill());
    
    if ((widget instanceof AbstractPrintWidget)) {
      AbstractPrintWidget printWidget = (AbstractPrintWidget)widget;
      // Print-at-page is set only on AbstractPrintWidget subclasses; other widget types skip it.
      printWidget.setPrintAtPage(PrintAtPage.from(design.getPrintAtPage()));
    }
  }
  
  protected static void importElementCommon(IElement design, IPrintWidget widget)
  {
    widget.setId(design.getId());
    widget.setKey(design.getKey());
    widget.setStyle(design.getStyle());
    widget.setPreScript(design.getPreScript());
    widget.setScript(design.getScript());
    // A hidden design element becomes a non-printable widget.
    widget.setPrintable(!design.isHide());
  }
  
  protected void importChildren(IContainer designContainer, IPrintWidgetContainer widgetContainer)
  {
    if (designContainer.getChildrenCount() > 0) {
      for (Iterator it = designContainer.getChildren().iterator(); it.hasNext();) {
        IReportObject ro = (IReportObject)it.next();
        // The importer may return this same cached translator for a child of the same type and
        // reset its node; the design passed to importSpecial was read before that and stays the
        // same.
        IPrintWidget child = getImporter().translate(ro);
        widgetContainer.addChild(child);
      }
    }
  }
  
  /**
   * Must return a non-null widget, because importCommon calls its setters without a check.
   */
  protected abstract IPrintWidget createWidget(IReportObject node);
  
  protected abstract void importSpecial(IReportObject design, IPrintWidget widget);
}
