/*
 * Builds a ReportModel from the designer's PrintMetadata. The paper settings go into one
 * R1PrintInfo, and each control list from getPages becomes a page. For each list, the controls are
 * wrapped in ControlDto objects, their styles are cached, and parent-child links are rebuilt from
 * parent ids. The tree rooted at the paper then goes through the Paper reader, which passes
 * children to their type readers.
 */
package kd.bos.print.service.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintDataManager;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;

/**
 * 把编辑中的的模型解析基本打印模型格式
 */
public class PrintMetadataReader extends AbstractR1ControlReader {


    @Override
    public IR1Page createObject(){
        IR1Page page = new R1PrintPage();
        R1PrintInfo pi = new R1PrintInfo();
        page.setExtendProperty("pi",pi);
        return page;
    }

    /**
     * parse report model
     */
    public ReportModel parseModel(PrintMetadata metadata){
        ReportModel model = new ReportModel(new R1PrintDataManager());
        R1PrintInfo info = readFromMeta(metadata);
        model.setR1PrintInfo(info);

        //paper is root page
        Paper paper = metadata.getPaper();
        // The paper id keys the root of each page's tree, so a control whose parent id equals it
        // sits directly on the page.
        String pageId = paper.getId();

        //load pages
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {

            // A new paper DTO for each page keeps earlier pages' children off this page's tree.
            ControlDto paperDto = new ControlDto(paper);
            // Insertion order puts the paper first and then the controls in list order, so
            // children are attached in that order; a repeated id replaces the earlier entry.
            Map<String, ControlDto> controlMetaMap = new LinkedHashMap<>(16);
            controlMetaMap.put(pageId, paperDto);
            for (Control control : page) {
                if(control instanceof RichText){
                    // One rich-text control on any page flags the whole model.
                    model.setHasRichText(true);
                }
                controlMetaMap.put(control.getId(), new ControlDto(control));
            }
            //从当页中读取样式信息
            getStyleCache().cacheStyleFromPage(page);
            //build parent relation
            for(Map.Entry<String,ControlDto> entry: controlMetaMap.entrySet()){
                ControlDto controlDto = entry.getValue();
                Control control = controlDto.getControl();
                String parId = control.getParentId();

                // Grid cells are attached by row id instead of parent id, so they become children
                // of their row.
                if(control instanceof LayoutGridCell){ //布局表格单元格挂在所在行下
                    LayoutGridCell cell = (LayoutGridCell) control;
                    parId = cell.getRowId();
                }

                ControlDto parControl = controlMetaMap.get(parId);
                // A control whose parent id matches no entry in this page's map stays unattached
                // and is never converted.
                if(parControl != null){

                    List<ControlDto> children = parControl.getChildren();
                    if(children == null){
                        children = new ArrayList<>();
                    }
                    children.add(controlDto);
                    parControl.setChildren(children);
                }
            }



            //parse
            ControlDto controlMeta = controlMetaMap.get(pageId); //页设置dto
            // Clearing the map is harmless because the DTO tree holds its own references.
            controlMetaMap.clear();
            IR1Page r1Page = (IR1Page) getReader("Paper").parseObject(controlMeta);
            // All pages end up sharing the one model-wide settings object.
            r1Page.setExtendProperty("pi",info);
            model.addPage(r1Page);
        }

        return model;
    }

    /**
     * Copies the margins and paper size scaled by ten. "vertical" becomes PORTRAIT, and any other
     * direction, null included, becomes LANDSCAPE. Both paper-economizing modes are switched off.
     */
    private R1PrintInfo readFromMeta(PrintMetadata metadata){
        R1PrintInfo info = new R1PrintInfo();
        Paper paper = metadata.getPaper();
        int topM = parseToInt(paper.getMarginTop());
        int leftM = parseToInt(paper.getMarginLeft());
        int bottomM = parseToInt(paper.getMarginBottom());
        int rightM = parseToInt(paper.getMarginRight());

        info.setMarginTop(topM);
        info.setMarginLeft(leftM);
        info.setMarginBottom(bottomM);
        info.setMarginRight(rightM);

        int pageWidth = parseToInt(paper.getWidth());
        int pageHeght = parseToInt(paper.getHeight());

        if (Objects.equals("vertical", paper.getPaperDirection())) {
            info.setOrientation("PORTRAIT");
        }else{
            info.setOrientation("LANDSCAPE");
        }

        info.setPaperWidth(pageWidth);
        info.setPaperHeight(pageHeght);
        info.setPaperName(paper.getPaperType());
        info.setVerEconomizePaper(false);
        info.setHorEconomizePaper(false);
        info.setShowBgImage(paper.isShowBgImage());
        info.setBgImageUrl(paper.getBgImgRcId());
        return info;
    }




}
