/*
 * Totals the disk space that tools take outside their installations. Direct use is the old builds
 * plus the download cache. Indirect use is the measured size of directories left behind by
 * uninstalled tool versions. A directory that has not been measured yet counts as zero, so the
 * indirect total grows as measurements arrive; for example, sizes 100, unmeasured and 50 give 150.
 */
package com.jetbrains.toolbox.datamodel

import java.io.File
import java.time.Instant

/**
 * What the tools take on disk beside the installed tools themselves.
 */
data class DiskUsage(
    /** Builds kept for a rollback. */
    val oldBuildsBytes: Long = 0,
    val downloadCacheBytes: Long = 0,
    val leftoverIDEDirectoryInfo: List<LeftoverIDEDirectoryInfo> = emptyList(),
) {
    /** What the application itself keeps: old builds and downloads. */
    fun getDirectConsumerSize(): Long = oldBuildsBytes + downloadCacheBytes

    /** What uninstalled tools left behind. */
    fun getIndirectConsumerSize(): Long = leftoverIDEDirectoryInfo.sumOf { it.directoryInfo?.size ?: 0L }
}

/**
 * A directory (configuration, caches, logs, ...) of a tool version that is no longer installed.
 */
data class LeftoverIDEDirectoryInfo(
    val application: Application,
    val directory: File,
    /** Size and age of the directory; none until it was measured. */
    val directoryInfo: DirectoryInfo? = null,
) {
    /**
     * Application identifies the version by application type and version, and its displayName
     * defaults to fullName.
     */
    companion object {
        /**
         * A tool version that left directories behind.
         */
        data class Application(
            val applicationType: String,
            val version: String,
            val fullName: String,
            val displayName: String = fullName,
        )
    }
}

/**
 * lastModified defaults to Instant.EPOCH, so a directory of unknown age sorts as the oldest when
 * directories are ordered by this field.
 */
data class DirectoryInfo(
    val size: Long,
    /** The last change of anything in the directory; [Instant.EPOCH] when unknown. */
    val lastModified: Instant = Instant.EPOCH,
)
