/*
 * Outcome of a number request: a status and, on success, the issued number with its segment's
 * maximum and length.
 */
package kd.bos.generator.common;

/**
 * 发号结果: 状态, 当前号及所在号段
 */
public class Result {

    private ResultStatus status;
    private ErrorType errorType;
    private Exception exception;
    private long curseq;
    private Long maxseq;
    private Long segmentLength;

    /**
     * Failure form: the status is whatever is passed in, curseq stays 0, and maxseq and
     * segmentLength stay null.
     */
    public Result(ResultStatus status, ErrorType errorType, Exception exception) {
        this.status = status;
        this.errorType = errorType;
        this.exception = exception;
    }

    /**
     * Success form: the status is always SUCCESS, and errorType and exception stay null.
     */
    public Result(long curseq, Long maxseq, Long segmentLength) {
        this.status = ResultStatus.SUCCESS;
        this.curseq = curseq;
        this.maxseq = maxseq;
        this.segmentLength = segmentLength;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Exception getException() {
        return exception;
    }

    public long getCurseq() {
        return curseq;
    }

    public Long getMaxseq() {
        return maxseq;
    }

    public Long getSegmentLength() {
        return segmentLength;
    }
}
