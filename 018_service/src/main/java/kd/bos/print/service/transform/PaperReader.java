/*
 * Turns the paper control into the root R1PrintPage, sized to the printable area inside the
 * margins, and hands any child controls to parseChildren.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * paper to IPage
 */
public class PaperReader extends AbstractR1ControlReader {



    @Override
    public IReportObject createObject(){
        IR1Page page = new R1PrintPage();
        // PrintMetadataReader later replaces this per-page R1PrintInfo with the info shared by the
        // model.
        page.setExtendProperty("pi",new R1PrintInfo());
        return (IReportObject)page;
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {

        // This does not call the base parseObject, so key, position, print-at-page and hidden flag
        // are not copied.
        Paper control = (Paper)controlDto.getControl();
        R1PrintPage page = (R1PrintPage) createObject();
        page.setId(control.getId());
        //考虑边距, 可打印的高,宽

        int width = parseToInt(control.getWidth()) - parseToInt(control.getMarginLeft()) - parseToInt(control.getMarginRight());
        // Like the width, the height subtracts the scaled margins: height 297 with margins 10 and
        // 15 gives 2970 - 100 - 150 = 2720.
        int height = parseToInt(control.getHeight()) - parseToInt(control.getMarginTop()) - parseToInt(control.getMarginBottom());
        page.setWidthLom(width);
        page.setHeightLom(height);
        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        if(sa != null){
            page.setStyleAttribute(sa);
        }

        List<ControlDto> children = controlDto.getChildren();
        // Null or empty children leave the page empty.
        if(children != null && children.size() > 0){
            parseChildren(page,children);
        }

        return page;
    }





}
