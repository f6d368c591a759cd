// Stand-in for the platform's preview result keys and states.
package kd.bos.fileservice.enums;

public enum PreviewParams {
    FALSE("false"), BAD_EXT("badExt"), CHARSET("charset"), UNICODE("Unicode"), UNICODE_BIG_ENDIAN("UnicodeBigUnmarked"),
    ANSI("GBK"), UTF_8("UTF-8"), STATUS("status"), ERROR("error"), DESCRIPTION("description"),
    XLSX_SUCCESS("xlsxSuccess"), PDF_SUCCESS("pdfSuccess"), NOT_NEED_CHANGE("notNeedChange"), URL("url"),
    RESULT("result"), SUCCESS("success");

    private final String enumName;

    PreviewParams(String enumName) {
        this.enumName = enumName;
    }

    public String getEnumName() {
        return enumName;
    }
}
