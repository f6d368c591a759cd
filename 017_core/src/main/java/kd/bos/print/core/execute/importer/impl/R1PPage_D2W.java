/*
 * Converts a designer print page into a PWPage widget: importSpecial copies the background image
 * and its offset, then imports the page's children. The long-page-mode helpers build a header and
 * a footer. Each is a PWHeadFooter as wide as the page, holding three text labels that split that
 * width into equal left, center and right parts, each aligned to match its position.
 */
package kd.bos.print.core.execute.importer.impl;

import java.awt.Point;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter.HeaderOrFooterModel;
import kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter.LongPageModeHeadFooterModel;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.model.R1PrintModelHelper;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.headfooter.PWHeadFooter;
import kd.bos.print.core.model.widget.headfooter.PWHeadFooterLabel;

public class R1PPage_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWPage();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        R1PrintPage node = (R1PrintPage) design;
        PWPage widgetPage = (PWPage) widget;
        widgetPage.setBackgroundPicture(node.getImageContent());
        // The design's separate X and Y offsets are packed into a single java.awt.Point.
        widgetPage.setBackgroundOffset(new Point(node.getPictureOffSetX(), node.getPictureOffSetY()));
        importChildren(node, widgetPage);
    }

    private void importHeadFooter(R1PrintPage node, PWPage widgetPage) {

    }

    private void importHeadFooterOfLongPageMode(R1PrintPage node, PWPage widgetPage) {
        // The header and footer are added only when the page height is not synced from the paper
        // and the helper returns a model. Their fixed ids tell them apart from the page's other
        // children.
        if (!node.isHeightSyncFromPaper()) {
            LongPageModeHeadFooterModel hfm = R1PrintModelHelper.getHeadFooterOfLongPageMode(node);
            if (hfm != null) {
                PWHeadFooter header = createHeaderOrFooter(hfm.getHeader(), node.getWidthLom(), "header");
                header.setId("headerOfLongPageMode");
                widgetPage.addChild(header);

                PWHeadFooter footer = createHeaderOrFooter(hfm.getFooter(), node.getWidthLom(), "footer");
                footer.setId("footerOfLongPageMode");
                widgetPage.addChild(footer);
            }
        }
    }

    private PWHeadFooter createHeaderOrFooter(HeaderOrFooterModel mo, int width, String idPrefix) {
        // This is integer division, so any remainder is left uncovered. A width of 1000 gives seg
        // 333 and labels at x 0, 333 and 666, together ending at 999.
        int seg = width / 3;

        // One StyleAttributes object serves all three labels, so each Styles.getStyle call must
        // come right after its own alignment is set and before the next change.
        StyleAttributes sa = mo.getSa();
        sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
        PWHeadFooterLabel left = createHeadFooterLabel(mo.getLeft());
        left.setId(idPrefix + "LeftOfLongPageMode");
        left.setStyle(Styles.getStyle(sa));
        left.getRectangle().x = 0;
        left.getRectangle().width = seg;

        sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        PWHeadFooterLabel center = createHeadFooterLabel(mo.getCenter());
        center.setId(idPrefix + "CenterOfLongPageMode");
        center.setStyle(Styles.getStyle(sa));
        center.getRectangle().x = seg;
        center.getRectangle().width = seg;

        sa.setHorizontalAlign(Styles.HorizontalAlignment.RIGHT);
        PWHeadFooterLabel right = createHeadFooterLabel(mo.getRight());
        right.setId(idPrefix + "RightOfLongPageMode");
        right.setStyle(Styles.getStyle(sa));
        right.getRectangle().x = seg * 2;
        right.getRectangle().width = seg;

        PWHeadFooter hf = new PWHeadFooter();
        hf.setPrintable(true);
        // The container sits at the origin, spans the full page width and takes its height from
        // the model.
        hf.setRectangle(new Rectangle(0, 0, width, mo.getHeightLom()));
        hf.addChild(left);
        hf.addChild(center);
        hf.addChild(right);
        return hf;
    }

    private PWHeadFooterLabel createHeadFooterLabel(String text) {
        // The placeholder bounds are 100 by 100 at the origin. createHeaderOrFooter then
        // overwrites x and width, so y stays 0 and height stays 100. The given text is stored as
        // the bind field.
        PWHeadFooterLabel widget = new PWHeadFooterLabel();
        widget.setPrintable(true);
        widget.setType("Text");
        widget.setRectangle(new Rectangle(0, 0, 100, 100));
        widget.setHFill(false);
        widget.setVFill(true);
        widget.setBindField(text);
        return widget;
    }
}
