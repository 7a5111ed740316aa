/*
 * Configures Glide's caches: a DISK_CACHE_SIZE-byte disk cache in a "cache" folder of the external
 * cache directory, and an LRU memory cache of one eighth of the maximum heap.
 */
package com.brivirio.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {

    /**
     * 디스크 캐시와 메모리 캐시 크기 설정
     * @param context
     * @param builder
     */
    @Override public void applyOptions(Context context, GlideBuilder builder) {


        builder.setDiskCache( new ExternalCacheDiskCacheFactory(context, "cache", DISK_CACHE_SIZE))
                .setMemoryCache( new LruResourceCache(cacheSize));

    }

    @Override public void registerComponents(Context context, Glide glide) {}

    // Glide Memory Allocation
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * maxMemory is in KB, so dividing by 8 and multiplying by 1024L gives bytes: a 262144 KB heap
     * gives 32768 KB, or 33554432 bytes. The min keeps the int cast in range.
     */
    private final int cacheSize = (int) Math.min(maxMemory/8 * 1024L, Integer.MAX_VALUE); //1/8

    // Disk Allocaion setting
    private final int DISK_CACHE_SIZE = 50 * 1024 * 1024;  // 50Mb

}
