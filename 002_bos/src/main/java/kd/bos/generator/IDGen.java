/*
 * Issues numbers for the one key bound to its implementation.
 */
package kd.bos.generator;

import kd.bos.generator.common.Result;

/**
 * 按key发号
 */
public interface IDGen {

    Result read();

    Result get();

    Result getBy(int reqSequence);
}
