/*
 * Converts designer report objects into print widgets by choosing a translator for each object's
 * type and running it. translate fetches or creates the translator, gives it this importer and the
 * node, and calls importing; translators call translate again for child objects, so a whole design
 * tree passes through this one entry point. Translators are cached by type string, so one importer
 * reuses the same instance for every object of that type.
 */
package kd.bos.print.core.execute.importer;

import java.util.HashMap;

import kd.bos.print.core.execute.importer.impl.R1PBarcode_D2W;
import kd.bos.print.core.execute.importer.impl.R1PCurrency_D2W;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PFooter_D2W;
import kd.bos.print.core.execute.importer.impl.R1PLayoutGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PPage_D2W;
import kd.bos.print.core.execute.importer.impl.R1PPicture_D2W;
import kd.bos.print.core.execute.importer.impl.R1PRichText_D2W;
import kd.bos.print.core.execute.importer.impl.R1PText_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.plugin.PrintPluginProxy;

public class R1PrintD2WImporter
{
  /**
   * Matching ignores case, "Footer" and "Header" share one translator class, and any other type,
   * null included, throws.
   */
  private AR1PNode_D2W createD2WInstance(String key)
  {
    if ("Page".equalsIgnoreCase(key))
      return new R1PPage_D2W();
    if ("Text".equalsIgnoreCase(key))
      return new R1PText_D2W();
    if ("RichText".equalsIgnoreCase(key))
      return new R1PRichText_D2W();
    if ("Currency".equalsIgnoreCase(key))
      return new R1PCurrency_D2W();
    if ("Picture".equalsIgnoreCase(key))
      return new R1PPicture_D2W();
    if ("DataGrid".equalsIgnoreCase(key))
      return new R1PDataGrid_D2W();
    if ("LayoutGrid".equalsIgnoreCase(key))
      return new R1PLayoutGrid_D2W();
    if ("Barcode".equalsIgnoreCase(key))
      return new R1PBarcode_D2W();
    if (("Footer".equalsIgnoreCase(key)) || ("Header".equalsIgnoreCase(key))) {
      return new R1PFooter_D2W();
    }
    throw new RuntimeException("Unknown: " + key);
  }
  
  /**
   * The cache key is the type string exactly as given, so "text" and "Text" get separate entries
   * even though both map to the text translator.
   */
  private HashMap cacheFactory = new HashMap();
  private PrintPluginProxy pluginProxy;
  private Object pkId;
  
  public PrintPluginProxy getPluginProxy() {
    return this.pluginProxy;
  }
  
  public R1PrintD2WImporter(PrintPluginProxy proxy, Object pkId)
  {
    this.pluginProxy = proxy;
    this.pkId = pkId;
  }
  
  private AR1PNode_D2W getNodeTranslater(IReportObject node)
  {
    String key = node.getType();
    Object objNodeTranslater = this.cacheFactory.get(key);
    // An unknown type throws before anything is cached, so every later request for it fails the
    // same way.
    if (objNodeTranslater == null) {
      objNodeTranslater = createD2WInstance(key);
      this.cacheFactory.put(key, objNodeTranslater);
    }
    return (AR1PNode_D2W)objNodeTranslater;
  }
  
  public IPrintWidget translate(IReportObject designObject)
  {
    AR1PNode_D2W nodeTranslater = getNodeTranslater(designObject);
    // The importer and node are set on every call because the cached translator is shared by all
    // objects of its type.
    nodeTranslater.setImporter(this);
    nodeTranslater.setNode(designObject);
    return nodeTranslater.importing();
  }
}
