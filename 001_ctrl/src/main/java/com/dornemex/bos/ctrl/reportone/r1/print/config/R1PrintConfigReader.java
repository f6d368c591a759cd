/*
 * Opens XML configuration resources from the classpath root; each call returns a new stream that
 * the caller must close, or null if the resource is missing, and getNodes reuses the toolbox file.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.config;

import java.io.InputStream;

public class R1PrintConfigReader {
  public static InputStream getDesignerMenu() {
    return R1PrintConfigReader.class.getResourceAsStream("/r1_print_designer.xml");
  }

  public static InputStream getToolbox() {
    return R1PrintConfigReader.class.getResourceAsStream("/r1_print_nodes.xml");
  }

  public static InputStream getPopupMenu() {
    return R1PrintConfigReader.class.getResourceAsStream("/r1_print_restree.xml");
  }

  public static InputStream getNodes() {
    return getToolbox();
  }
}
