@file:JvmName("CompatKt")

package androidx.compose.ui.graphics.vector

// Process-wide string slot, exposed through static accessors.
var cachedValue: String? = null
