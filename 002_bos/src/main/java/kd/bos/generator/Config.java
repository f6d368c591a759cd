/*
 * Contract for a generator key's configuration; IDGenImpl calls init only when isExist returns
 * false.
 */
package kd.bos.generator;

/**
 * 发号器配置: 起始号, 步长, 号段长度, 以及配置的初始化与清除
 */
public interface Config {

    boolean isExist();

    long getInitNumber();

    int getStep();

    void setStep(int step);

    long getSegmentLength();

    void init();

    boolean clear();

    void rebuild();

    boolean updateCurseq(String key, long number);

    boolean isCompensate();
}
