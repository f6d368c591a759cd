package kd.bos.print.service.transform;

import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a text control into a text object.
 */
public class TextReader extends AbstractTextReader {

    @Override
    public IReportObject createObject() {
        return new TextObject();
    }
}
