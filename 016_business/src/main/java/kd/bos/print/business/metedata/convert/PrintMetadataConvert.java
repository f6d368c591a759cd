/*
 * Converter for the top-level template, whose CHILDS field is a list of pages, each a list of
 * control maps or control beans. Converting builds each page's controls with the converter
 * registered for their type, then copies the key and name from the converted paper onto the
 * template. Designer export rebuilds pages as lists of flattened maps and gathers every control's
 * locale values. Merging walks each control on each page through the base merge logic.
 */
package kd.bos.print.business.metedata.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;

public class PrintMetadataConvert extends AbstractMetatataConvert<PrintMetadata> {

    /**
     * Supplies a fresh PrintMetadata for each conversion, as the base convert fills it in place.
     */
    @Override
    protected PrintMetadata getControl() {
        return new PrintMetadata();
    }

    @Override
    protected PrintMetadata convert(Map<String, Object> sourceObj, String lang) {
        // Key and name are taken from the paper after base conversion, so the source must contain
        // a paper entry.
        PrintMetadata printMetadata = super.convert(sourceObj, lang);
        Paper paper = printMetadata.getPaper();
        printMetadata.setKey(paper.getKey());
        printMetadata.setName(paper.getName());
        return printMetadata;
    }

    @Override
    protected void convertChilds(PrintMetadata bean, List childs, String curLang) {
        // A null or empty page list leaves the template with zero pages.
        if (childs == null || childs.isEmpty()) {
            bean.setPages(Collections.EMPTY_LIST);
        } else {
            List<List<Map<String, Object>>> pagesList = childs;
            List pages = new ArrayList(10);
            for (List<Map<String, Object>> page : pagesList) {
                List<Control> items = new ArrayList(10);
                for (Map<String, Object> obj : page) {
                    String convertType = (String) obj.get("type");
                    // A "DataCell" whose cellType is "Layout" is converted with the "LayoutCell"
                    // converter; all other DataCells keep the "DataCell" converter.
                    if ("DataCell".equals(convertType)) {
                        String cellType = (String) obj.get("cellType");
                        if ("Layout".equals(cellType)) {
                            convertType = "LayoutCell";
                        }
                    }
                    AbstractMetatataConvert<BaseControl> dataConvert = PrintMetadataProxy.getDataConvert(convertType);
                    items.add(dataConvert.convert(obj, curLang));
                }
                pages.add(items);
            }
            bean.setPages(pages);
        }
    }

    /**
     * Each control is flattened by the converter for its own type, and its locale entries are
     * gathered into the shared locale map.
     */
    @Override
    protected void childsToDesign(Map<String, Object> metadata, List childs, Map<String, LocaleValue<?>> localValueMap, String curLang) {
        if (childs == null || childs.isEmpty()) {
            // With no pages the designer receives one empty page, not an empty list, while convert
            // turns that same input into zero pages.
            metadata.put("pages", Collections.singletonList(Collections.EMPTY_LIST));
        } else {
            List<List<Control>> pages = childs;
            List pageList = new ArrayList(10);
            for (List<Control> page : pages) {
                List<Map<String, Object>> items = new ArrayList(10);
                for (Control control : page) {
                    AbstractMetatataConvert<Control> dataConvert = PrintMetadataProxy.getDataConvert(control.getType());
                    DesignerMetadata item = dataConvert.toDesignerMetadata(control, curLang);
                    items.add(item.getMetadata());
                    localValueMap.putAll(item.getLocaleValueMap());
                }
                pageList.add(items);
            }
            metadata.put("pages", pageList);
        }
    }

    /**
     * Merges page by page with the base mergeMetedata on this converter. Fields are found from
     * each control's own class, and every control's locale entries are returned in one map.
     */
    @Override
    protected Map<String, LocaleValue> mergeChilds(Control control, List childs, Map<String, Map<String, Object>> localeValueMap, String lang) {
        Map<String, LocaleValue> newLocalValueMap = new HashMap<String, LocaleValue>(16);
        if (childs == null || childs.isEmpty()) {
            return newLocalValueMap;
        }

        List<List<Control>> pages = childs;
        for (List<Control> page : pages) {
            for (Control item : page) {
                newLocalValueMap.putAll(super.mergeMetedata(item, localeValueMap, lang));
            }
        }
        return newLocalValueMap;
    }

}
