package kd.bos.print.core.ctrl.print.config;

import kd.bos.print.core.model.ui.io.Xml2Painter;

/**
 * A painter reader that reads nested painters and styles through the painter XML reader at work.
 */
public interface IXmlTranslate2 extends IXmlTranslate {
    void setXml2Painter(Xml2Painter xml2Painter);
}
