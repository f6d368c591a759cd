package kd.bos.generator.segment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.generator.common.cache.Cache;
import kd.bos.generator.common.cache.DistributeCache;
import kd.bos.generator.constants.RedisConstants;

/**
 * 号段缓存: 当前号是一个计数器(原子自增), 号段的最大号, 长度和版本存为一个哈希
 */
class SignerCache implements RedisConstants {

    private static final String CURSEQ_PREFIX = "IDGEN_SIGNER_CURSEQ_";
    private static final String SEGMENT_PREFIX = "IDGEN_SIGNER_SEGMENT_";
    private static final String MAXSEQ = "maxseq";
    private static final String SEGMENTLENGTH = "segmentlength";
    private static final String VERSION = "version";

    private static final SignerCache signerCache = new SignerCache();

    private final Cache cache = new DistributeCache();
    /**
     * The compare-and-set of the current number runs under a lock per key, in place of a script
     * on the cache server.
     */
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    private SignerCache() {
    }

    public static SignerCache getInstance() {
        return signerCache;
    }

    private static Long toLong(String value) {
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    public Long getCurSeq(String key) {
        return toLong(cache.get(CURSEQ_PREFIX + key));
    }

    public Long getMaxSeq(String key) {
        return toLong(cache.getMapValue(SEGMENT_PREFIX + key, MAXSEQ));
    }

    public Long getSegmentLength(String key) {
        return toLong(cache.getMapValue(SEGMENT_PREFIX + key, SEGMENTLENGTH));
    }

    public Long getVersion(String key) {
        return toLong(cache.getMapValue(SEGMENT_PREFIX + key, VERSION));
    }

    /**
     * Both the counter and the segment hash must be there; either one lost counts as a lost
     * segment.
     */
    public boolean isExistAtomatic(String key) {
        return getCurSeq(key) != null && getMaxSeq(key) != null;
    }

    public long incr(String key) {
        return cache.incr(CURSEQ_PREFIX + key);
    }

    public long incrStep(String key, int step) {
        return cache.incrStep(CURSEQ_PREFIX + key, step);
    }

    public void putAll(String key, long curSeq, long maxSeq, long segmentLength, long version) {
        synchronized (lock(key)) {
            putAllWithoutCurseq(key, maxSeq, segmentLength, version);
            cache.put(CURSEQ_PREFIX + key, String.valueOf(curSeq));
        }
    }

    public void putAllWithoutCurseq(String key, long maxSeq, long segmentLength, long version) {
        Map<String, String> map = new HashMap<>(3);
        map.put(MAXSEQ, String.valueOf(maxSeq));
        map.put(SEGMENTLENGTH, String.valueOf(segmentLength));
        map.put(VERSION, String.valueOf(version));
        cache.putMap(SEGMENT_PREFIX + key, map);
    }

    public void putWithPreHeat(String key, long maxSeq, long version) {
        Map<String, String> map = new HashMap<>(2);
        map.put(MAXSEQ, String.valueOf(maxSeq));
        map.put(VERSION, String.valueOf(version));
        cache.putMap(SEGMENT_PREFIX + key, map);
    }

    public void clearAll(String key) {
        cache.remove(CURSEQ_PREFIX + key);
        cache.remove(SEGMENT_PREFIX + key);
    }

    /**
     * Moves the current number forward to at least n, by an atomic add, when n lies ahead of it;
     * a number behind it would be issued twice. Past the segment's end the next issue releases a
     * new segment.
     */
    public boolean updateCurseqIfCompare(String key, long number) {
        synchronized (lock(key)) {
            Long curSeq = getCurSeq(key);
            Long maxSeq = getMaxSeq(key);
            if (curSeq == null || maxSeq == null || number <= curSeq) {
                return false;
            }
            long delta = number - curSeq;
            while (delta > 0) {
                int step = (int) Math.min(delta, Integer.MAX_VALUE);
                incrStep(key, step);
                delta -= step;
            }
            return true;
        }
    }

    private Object lock(String key) {
        return locks.computeIfAbsent(key, k -> new Object());
    }
}
