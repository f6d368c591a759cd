/*
 * Carries one print request into ExportService. It holds the bill's form and primary key, the page
 * node, the print type, the parsed template, the workflow parameters and the data provider that
 * loads rows.
 */
package kd.bos.print.service.helper;

import java.io.Serializable;
import java.util.Map;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.core.data.IPrintDataProvider;

public class PrintJob implements Serializable {

    private static final long serialVersionUID = 9174410187466757319L;

    private String formId;


    private String name;


    /**
     * Used as the value of the main source's "id" equality filter and, as a string, as the
     * workflow business key.
     */
    private Object pkId;
    /**
     * 节点id
     * */
    private String pageId;
    /**
     * 打印类型
     */
    private String printType;


    /**
     * Supplies the template layout, plug-in JSON, reference-source JSON and the PDF name.
     */
    private PrintMetadata metadata;


    private Map<String, Object> workFlowParams;


    private IPrintDataProvider dataProvider;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public PrintMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrintMetadata metadata) {
        this.metadata = metadata;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }


    public IPrintDataProvider getDataProvider() {
        return dataProvider;
    }



    public void setDataProvider(IPrintDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }


    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPrintType() {
        return printType;
    }

    /**
     * The value "report" makes an unbound main source use the grouped-query data-source type.
     */
    public void setPrintType(String printType) {
        this.printType = printType;
    }
}
