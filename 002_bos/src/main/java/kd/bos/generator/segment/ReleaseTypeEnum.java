/*
 * Why a segment is released; SegmentSigner acts on INIT, CRITICAL and DOWNTIME.
 */
package kd.bos.generator.segment;

/**
 * 号段发布类型
 */
public enum ReleaseTypeEnum {
    NORMAL, INIT, DOWNTIME, CRITICAL, PREHEAT
}
