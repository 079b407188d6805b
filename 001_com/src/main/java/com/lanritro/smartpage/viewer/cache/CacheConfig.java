package com.lanritro.smartpage.viewer.cache;

public class CacheConfig {

    // 디스크 캐시 최대 크기 (40MB)
    public static final int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 40;

    private static final int maxHeapBytes =(int) Runtime.getRuntime().maxMemory();  // 힙 메모리 크기

    // 힙 메모리의 1/4로 사용
    public static final int MAX_MEMORY_CACHE_SIZE = maxHeapBytes/4;
}
