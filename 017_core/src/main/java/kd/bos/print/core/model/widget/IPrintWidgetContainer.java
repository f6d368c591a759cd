package kd.bos.print.core.model.widget;

import java.awt.Rectangle;
import java.util.List;

/**
 * A widget holding child widgets (page, header or footer, grid cell).
 */
public interface IPrintWidgetContainer extends IPrintWidget {
    void addChild(IPrintWidget child);

    List getChildren();

    boolean hasChildren();

    Rectangle getRectangle();

    kd.bos.print.core.execute.ExecuteContext getContext();

    javax.swing.tree.TreePath getOutputedParent();
}
