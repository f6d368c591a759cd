/*
 * Mutable holder for a segment's state: current and maximum number, segment length, step and
 * version.
 */
package kd.bos.generator.common;

/**
 * 缓存中的号段状态
 */
public class SegmentInfo {

    /**
     * All fields are boxed and start as null, so a reader can tell a value that was never set from
     * zero.
     */
    private Long curseq;
    private Long maxseq;
    private Long segmentLength;
    private Integer step;
    private Long version;

    public Long getCurseq() {
        return curseq;
    }

    public void setCurseq(Long curseq) {
        this.curseq = curseq;
    }

    public Long getMaxseq() {
        return maxseq;
    }

    public void setMaxseq(Long maxseq) {
        this.maxseq = maxseq;
    }

    public Long getSegmentLength() {
        return segmentLength;
    }

    public void setSegmentLength(Long segmentLength) {
        this.segmentLength = segmentLength;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
