/*
 * Turns a graphics configuration into text by formatting its bounds rectangle with that
 * rectangle's own toString.
 */
package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

private object BoundsToString : Function1<GraphicsConfiguration, CharSequence> {
  override fun invoke(configuration: GraphicsConfiguration): CharSequence {
    return configuration.bounds.toString()
  }
}
