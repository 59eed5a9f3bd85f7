/*
 * Reports the running version and whether it is a snapshot build.
 */
package com.jetbrains.toolbox

/**
 * The build of this application: the version comes from the jar manifest (Implementation-Version) or the
 * `toolbox.version` system property.
 */
object Build {
    /**
     * Read on each access: the system property wins over the manifest, and without either the
     * version is 0.0-SNAPSHOT.
     */
    val version: String
        get() = System.getProperty("toolbox.version")
            ?: Build::class.java.`package`?.implementationVersion
            ?: "0.0-SNAPSHOT"

    val isSNAPSHOT: Boolean
        get() = version.endsWith("SNAPSHOT")
}
