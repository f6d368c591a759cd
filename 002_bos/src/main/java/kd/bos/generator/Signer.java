/*
 * Issues numbers per key; sendMQ takes a SegmentInfo together with the key.
 */
package kd.bos.generator;

import kd.bos.generator.common.Result;
import kd.bos.generator.common.SegmentInfo;

/**
 * 发号器: 读取当前号, 按步长或按个数取号
 */
public interface Signer {

    Result read(String key);

    Result get(String key);

    Result getBy(String key, int reqSequence);

    Result sendMQ(String key, SegmentInfo segmentInfo);
}
