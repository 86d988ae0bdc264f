package com.quamerel.fei.common.helpers

import androidx.media3.database.ExoDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.bumptech.glide.Glide
import com.quamerel.fei.activities.BaseActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Setup a disk cache for most recently watched videos. Use as the data source factory in video
 * playback.
 *
 * @return An data source factory object that streams cached or loads and caches data, or null on failure.
 */
fun setupVideoCache(activity: BaseActivity): CacheDataSource.Factory? {
    return try {
        // Init a simple cache that stores to the file system
        val cacheDirectory = File(activity.cacheDir, "video_cache")
        // A cache directory can be held by only one SimpleCache at a time. A second call in the
        // same process throws, and that failure returns null.
        val simpleCache = SimpleCache(
            cacheDirectory,

            // Allow 50 MB cache size, clears least recently used cache when running out of space
            LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024),

            // Database to store cached ranges
            ExoDatabaseProvider(activity)
        )

        val dataSourceFactory = DefaultHttpDataSource.Factory()

        CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(dataSourceFactory)
    } catch (e: Exception) {
        null
    }
}

/**
 * Clear the image disk cache and the video cache directory.
 */
fun deleteCache(activity: BaseActivity) {
    // Must match the directory name used in setupVideoCache.
    val cacheDirectory = File(activity.cacheDir, "video_cache")
    scope.launch {
        withContext(Dispatchers.IO) {
            try {
                // Glide requires clearDiskCache to run off the main thread, hence the IO
                // dispatcher.
                Glide.get(activity).clearDiskCache()
                if (cacheDirectory.exists()) {
                    cacheDirectory.deleteRecursively()
                }
            } catch (_: Exception) {}
        }
    }
}
