package kd.bos.generator;

import kd.bos.generator.segment.SegmentConfig;

/**
 * 按key查找已有的号段配置
 */
public class ConfigFactory {

    /**
     * The config is looked up at once, so its getters find the cached values; a key with no
     * config yet answers false to isExist.
     */
    public static Config getInstanceForSearch(String key) {
        Config config = new SegmentConfig.Buidler().setKey(key).build();
        config.isExist();
        return config;
    }
}
