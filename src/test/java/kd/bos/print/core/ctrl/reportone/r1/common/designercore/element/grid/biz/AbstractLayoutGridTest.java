package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;

/**
 * Controls placed in the cells of a designed layout grid.
 */
class AbstractLayoutGridTest {

    /** A control in a cell sits on the page at the grid's position plus its own. */
    @Test
    void aControlInACellIsPlacedFromTheGrid() {
        LayoutGrid grid = new LayoutGrid();
        grid.setId("head");
        grid.setXLom(300);
        grid.setYLom(500);
        grid.setWidthLom(1800);
        grid.setHeightLom(200);
        grid.addColumn().setWidthLom(900);
        grid.addColumn().setWidthLom(900);
        grid.addRow(1).setHeightLom(200);
        TextObject note = PrintEngineFixture.text("note", 100, 50, 400, 80, "", "备注");

        grid.addChild((IContainer) grid.getCell(0, 1), note);

        Rectangle rect = note.getRectAtPage();
        assertEquals(Util.lom2Pixel(300) + Util.lom2Pixel(100), rect.x);
        assertEquals(Util.lom2Pixel(500) + Util.lom2Pixel(50), rect.y);
    }
}
