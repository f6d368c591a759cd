/*
 * Unchecked exception for number generator failures that carries a string code beside the message.
 */
package kd.bos.generator.common;

/**
 * 发号器异常, 带错误码
 */
public class GeneratorException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * A plain string set once by the constructor, so an ErrorCode value goes in through getCode().
     */
    private final String code;

    public GeneratorException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public GeneratorException(String code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each constant maps to a fixed code, GEN_001 to GEN_006 in declaration order.
     */
    public enum ErrorCode {
        ERRCODE_USE_OBSOLETE_METHOD("GEN_001"),
        ERRCODE_INIT_FOR_DB("GEN_002"),
        ERRCODE_INIT_WITHOUT_KEY("GEN_003"),
        ERRCODE_INIT_PERSISTENCE("GEN_004"),
        ERRCODE_CHECK_DB_WITHOUT_INIT("GEN_005"),
        ERRCODE_INIT_MAXSERIAL_DB("GEN_006");

        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
