/*
 * Binds one key to its Config and Signer. Every call first makes sure the config exists, then lets
 * the signer answer.
 */
package kd.bos.generator;

import kd.bos.generator.common.Result;

/**
 * 发号前先保证配置已初始化, 再交给发号器
 */
public class IDGenImpl implements IDGen {

    private final String key;
    private final Config config;
    private final Signer signer;

    public IDGenImpl(String key, Config config, Signer signer) {
        this.key = key;
        this.config = config;
        this.signer = signer;
    }

    private void checkInit() {
        // Runs before each signer call, so a key with no config gets init before its first read or
        // issue.
        if (!config.isExist()) {
            config.init();
        }
    }

    @Override
    public Result read() {
        checkInit();
        return signer.read(key);
    }

    @Override
    public Result get() {
        checkInit();
        return signer.get(key);
    }

    @Override
    public Result getBy(int reqSequence) {
        checkInit();
        return signer.getBy(key, reqSequence);
    }
}
