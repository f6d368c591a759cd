/*
 * Loads a print template's stored JSON, turns it into a PrintMetadata object through
 * PrintMetadataProxy, and validates the result when a language is given. Validation runs page by
 * page and control by control. It checks the template key and name, and that control keys are
 * unique across all pages. It checks that controls placed directly on the paper fit the printable
 * height and stay out of the header and footer bands. It also checks that bound data sources name
 * a form or custom source declared in the template. The remaining helpers pass locale merging and
 * designer export to the same proxy.
 */
package kd.bos.print.business.metedata;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.convert.PrintMetadataProxy;

public class PrintMetadataUtil {

    private static final String PRINT_METEDATA = "bos_print_meta";
    /**
     * Resource project name passed to ResManager.loadKDString for every localized error message in
     * this class.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Reads the stored record by template id and parses its data with no language. Validation is
     * therefore skipped, and locale fields keep their full per-language maps. Returns null when
     * the stored data is blank.
     */
    public static PrintMetadata getPrintMetadata(String tplid) {
        DesignMetadata designMetadata = (DesignMetadata) BusinessDataReader.read(tplid, OrmUtils.getDataEntityType(DesignMetadata.class), false);
        String metaData = designMetadata.getData();
        if (StringUtils.isBlank(metaData)) return null;
        return parseMetadata(metaData);
    }

    public static PrintMetadata parseMetadata(String metadataJson, String lang) {
        // The JSON is parsed by fastjson into a plain Map before the reflection-based conversion
        // walks it.
        Map metadataMap = JSONObject.parseObject(metadataJson, Map.class);
        return parseMetadata(metadataMap, lang);
    }

    public static PrintMetadata parseMetadata(String metadataJson) {
        // A null language means the JSON is treated as multilingual and is not validated.
        return parseMetadata(metadataJson, null);
    }

    public static PrintMetadata parseMetadata(Map metadataMap, String lang) {
        // A new proxy is built on every call, so field caches held by converters are only as
        // long-lived as the proxy keeps them.
        PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<PrintMetadata>("PrintMetadata");
        PrintMetadata metadata = proxy.convert(metadataMap, lang);

        // Validation needs a concrete language, because control positions and the name are read
        // from LocaleValue entries for that language.
        if (StringUtils.isNotBlank(lang)) {
            validate(metadata, lang);
        }
        return metadata;
    }

    /**
     * 模板数据校验
     */
    private static void validate(PrintMetadata metadata, String lang) {
        Paper paper = metadata.getPaper();

        // Key and name are checked before any control, so an empty template key fails even when
        // the pages are empty.
        if (StringUtils.isBlank(metadata.getKey())) {
            throw new KDBizException(ResManager.loadKDString("模板编码不允许为空，请检查。", "PrintMetadataUtil_0", PROJECT_NAME));
        }
        if (StringUtils.isBlank(metadata.getName().get(lang))) {
            throw new KDBizException(ResManager.loadKDString("模板名称不允许为空，请检查。", "PrintMetadataUtil_1", PROJECT_NAME));
        }

        String paperId = paper.getId();

        // Vertical coordinates are measured inside the margins, so the printable band runs from 0
        // to height minus top and bottom margins. Example: height 297, margins 10 and 10 gives
        // printY2 = 277. A control at y 270 with height 10 ends at 280 > 277 and is rejected.
        float paperHeight = paper.getHeight();
        float printY1 = 0f;
        float printHeight = paperHeight - paper.getMarginTop() - paper.getMarginBottom();
        float printY2 = printY1 + printHeight;

        List<List<Control>> pages = metadata.getPages();

        // Allowed data-source keys are gathered once and reused for every control on every page.
        Set<String> dsSet = getDsSet(metadata);
        // Shared by all pages, so a key used on page 1 and again on page 2 is reported as a
        // duplicate.
        Set<String> keySet = new HashSet<>();
        for (List<Control> page : pages) {
            // Header and footer heights and the content extent are reset for each page; a page
            // without a header or footer leaves those bands at 0.
            Float headHeight = 0f;
            Float footerHeight = 0f;
            Float minY1 = null;
            Float maxY2 = null;
            for (Control control : page) {
                String key = control.getKey();
                if (StringUtils.isBlank(key)) {
                    throw new KDBizException(ResManager.loadKDString("标识不允许为空，请检查。", "PrintMetadataUtil_2", PROJECT_NAME));
                }
                if (keySet.contains(key)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("标识不允许重复【%s】，请检查。", "PrintMetadataUtil_3", PROJECT_NAME), key));
                }

                // Only BaseControl instances whose parent is the paper itself get position checks.
                // Controls nested in other containers are skipped, and their Y and height are read
                // for the validating language.
                if (control instanceof BaseControl && paperId.equals(control.getParentId())) {
                    BaseControl baseControl = (BaseControl) control;
                    float cY1 = baseControl.getY().get(lang).floatValue();
                    float cY2 = cY1 + baseControl.getHeight().get(lang).floatValue();

                    if (cY1 < printY1 || cY2 > printY2) {
                        throw new KDBizException(ResManager.loadKDString("控件溢出画布可打印区域，请调整模板。", "PrintMetadataUtil_4", PROJECT_NAME));
                    }

                    // A HeaderFooter whose type is "Header" sets the header height; any other
                    // HeaderFooter is treated as the footer.
                    if (baseControl instanceof HeaderFooter) {
                        if ("Header".equals(baseControl.getType())) {
                            headHeight = baseControl.getHeight().get(lang).floatValue();
                        } else {
                            footerHeight = baseControl.getHeight().get(lang).floatValue();
                        }
                    } else {
                        // Non-header/footer controls widen the page's content extent: the smallest
                        // top and largest bottom seen so far.
                        if (minY1 == null || cY1 < minY1) {
                            minY1 = cY1;
                        }
                        if (maxY2 == null || cY2 > maxY2) {
                            maxY2 = cY2;
                        }
                    }
                }

                if (control instanceof BaseDsControl) {
                    BaseDsControl dsControl = (BaseDsControl) control;
                    String dataSource = dsControl.getDataSource();
                    // Controls with a blank data source or the system data-source type are not
                    // checked. Otherwise the part before the first dot must be a known key; for
                    // "a.b", "a" must be in dsSet.
                    if (StringUtils.isNotBlank(dataSource) && !DsType.Sys.getCode().equals(dsControl.getDsType())) {
                        String[] parts = dataSource.split("\\.");
                        String dsKey = parts[0];
                        if (!dsSet.contains(dsKey)) {
                            // The error names the field by its bind text, or by its view text for
                            // Text controls.
                            String viewText = dsControl.getBindText().getLocaleValue();
                            if (dsControl instanceof Text) {
                                Text textControl = (Text) dsControl;
                                viewText = textControl.getViewText();
                            }
                            throw new KDBizException(String.format(ResManager.loadKDString("字段【%s】的数据源不存在，请检查。", "PrintMetadataUtil_5", PROJECT_NAME), viewText));
                        }
                    }
                }

                // The key is recorded only after the control passes every check, so the duplicate
                // check sees earlier controls only.
                keySet.add(key);
            }
            // The content extent must fit between the header bottom and the footer top. Example:
            // header 30, footer 20, printY2 277 gives an allowed range of 30 to 257, so a content
            // control starting at 25 is rejected. The check is skipped when the page has no
            // content controls.
            if (minY1 != null && maxY2 != null) {
                if (minY1 < headHeight || maxY2 > printY2 - footerHeight) {
                    throw new KDBizException(ResManager.loadKDString("内容区控件溢出至页眉或页脚，请调整模板。", "PrintMetadataUtil_6", PROJECT_NAME));
                }
            }
        }
    }

    private static Set<String> getDsSet(PrintMetadata metadata) {
        //获取数据中设置的外部单据和自定义类型的标识
        Set<String> dsSets = new HashSet<>();
        // The allowed set holds the template's own formId, the formId of each entry in refDs, and
        // the key of each entry in customDs.
        dsSets.add(metadata.getFormId());
        String formId = metadata.getFormId();
        Map<String, Map> refMap = null;
        String refDs = metadata.getRefDs();
        if (StringUtils.isNotBlank(refDs)) {
            // refDs and customDs are JSON arrays of objects; blank strings add nothing.
            List<Map> resList = (List<Map>) SerializationUtils.fromJsonString(refDs, List.class);
            for (Map refItem : resList) {
                dsSets.add((String) refItem.get("formId"));
            }
        }

        String customDs = metadata.getCustomDs();
        if (StringUtils.isNotBlank(customDs)) {
            List<Map> customList = (List<Map>) SerializationUtils.fromJsonString(customDs, List.class);
            for (Map customItem : customList) {
                dsSets.add((String) customItem.get("key"));
            }
        }

        return dsSets;
    }

    public static PrintMetadata parseMetadata(Map metadataMap) {
        // Map input with a null language: converted as multilingual and not validated.
        return parseMetadata(metadataMap, null);
    }


    public static Map<String, LocaleValue> mergeMetedata(PrintMetadata printMetadata, Map<String, Map<String, Object>> localeValueMap, String lang) {
        PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<PrintMetadata>("PrintMetadata");
        // Delegates to the proxy, which pulls cached per-language values (keyed by control id and
        // field name) into the metadata.
        return proxy.mergeMetedata(printMetadata, localeValueMap, lang);
    }

    public static DesignerMetadata toDesignerMetadata(PrintMetadata printMetadata, String lang) {
        PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<PrintMetadata>("PrintMetadata");
        DesignerMetadata meta = proxy.toDesignerMetadata(printMetadata, lang);

        // The converted top-level map must contain a "paper" map; the requested language is
        // written into it so the designer knows which language the flattened values belong to.
        Map paper = (Map) meta.getMetadata().get("paper");
        paper.put("language", lang);
        return meta;
    }

}
