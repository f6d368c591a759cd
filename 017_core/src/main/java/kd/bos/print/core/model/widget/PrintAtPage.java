package kd.bos.print.core.model.widget;

/**
 * On which pages a widget prints: where it falls, the first page, every page, or inside its
 * container.
 */
public enum PrintAtPage {
    Nature("nature"), First("first"), All("all"), InContainer("inContainer");

    private final String code;

    PrintAtPage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Unknown or blank codes print where the widget falls.
     */
    public static PrintAtPage from(String code) {
        for (PrintAtPage p : values()) {
            if (p.code.equalsIgnoreCase(code)) {
                return p;
            }
        }
        return Nature;
    }
}
