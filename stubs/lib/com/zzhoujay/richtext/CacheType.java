package com.zzhoujay.richtext;

/**
 * Replacement for RichText's cache setting: none loads every image afresh; all keeps loaded images
 * in memory, and on disk once {@link RichText#initCacheDir} was called.
 */
public enum CacheType {
    none, all
}
