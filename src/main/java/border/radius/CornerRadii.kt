/*
 * Holds one corner's horizontal and vertical radius, and can convert both values to pixels through
 * PixelUtil.
 */
package border.radius

import com.facebook.react.uimanager.LengthPercentage
import com.facebook.react.uimanager.PixelUtil

data class CornerRadii(
  private val horizontal: Float,
  private val vertical: Float
) {
  /**
   * Resolves the single length against h for the horizontal radius and against v for the vertical
   * one.
   */
  constructor(length: LengthPercentage, h: Float, v: Float) :
      this(length.resolve(h), length.resolve(v))

  fun getHorizontal(): Float = horizontal
  
  fun getVertical(): Float = vertical
  
  fun roundToPixels(): CornerRadii = CornerRadii(PixelUtil.toPixelFromDIP(horizontal), PixelUtil.toPixelFromDIP(vertical))
}
