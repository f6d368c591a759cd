/*
 * Segment signer built through its Buidler. The builder supplies the shared SignerCache and a
 * release callback, and the override decides which release types call releaseSegment.
 */
package kd.bos.generator.segment;

import java.util.function.Consumer;

/**
 * 高性能模式的号段发号器: 不写消费记录, 号段丢失时直接发布新号段
 */
public class SegmentSigner extends AbstractSegmentSigner {

    public static class Buidler {
        private SignerCache signerCache = SignerCache.getInstance();
        /**
         * The default callback does nothing, so a builder without setCallbackAtRelease gets no
         * release notice.
         */
        private Consumer<ReleaseTypeEnum> callbackAtRelease = (releaseTypeEnum) -> {
        };

        public SegmentSigner build() {
            return new SegmentSigner(this);
        }

        public Buidler setCallbackAtRelease(Consumer<ReleaseTypeEnum> callbackAtRelease) {
            this.callbackAtRelease = callbackAtRelease;
            return this;
        }
    }

    public SegmentSigner(Buidler buidler) {
        super(buidler.signerCache, buidler.callbackAtRelease);
    }

    @Override
    protected void rebuildSegmentCacheByReleaseType(ReleaseTypeEnum releaseTypeEnum, String key, int reqSequence) {
        switch (releaseTypeEnum) {
            case INIT:
            case CRITICAL:
            case DOWNTIME:
                releaseSegment(key, releaseTypeEnum, reqSequence);
                break;
            // NORMAL and PREHEAT leave the segment cache as it is in this class.
            default:
                break;
        }
    }
}
