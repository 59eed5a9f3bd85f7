package com.jetbrains.toolbox.util

import java.security.MessageDigest

/** The SHA-256 digest of these bytes. */
fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

/** These bytes (e.g. a certificate's digest) as upper-case hex pairs joined by colons: `AB:01:...`. */
fun ByteArray.fingerprint(): String = joinToString(":") { "%02X".format(it.toInt() and 0xFF) }
