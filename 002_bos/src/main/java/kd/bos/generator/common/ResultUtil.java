/*
 * Shortcut that builds a success Result from the number, maximum and length.
 */
package kd.bos.generator.common;

public class ResultUtil {

    public static Result success(long curseq, Long maxseq, Long segmentLength) {
        return new Result(curseq, maxseq, segmentLength);
    }
}
