// Stand-in for the platform's Redis cache region; every distributed region of the host (MemoryCache) is one.
package kd.bos.cache.redis;

import kd.bos.cache.DistributeSessionlessCache;

public interface RedisSessionlessCache extends DistributeSessionlessCache {
}
