/*
 * Groups the four corner radii of a box, each defaulting to zero on both axes, and reports whether
 * any corner is rounded and whether all four corners match.
 */
package border.radius

data class ComputedBorderRadius(
  private val topLeft: CornerRadii = CornerRadii(0f, 0f),
  private val topRight: CornerRadii = CornerRadii(0f, 0f),
  private val bottomLeft: CornerRadii = CornerRadii(0f, 0f),
  private val bottomRight: CornerRadii = CornerRadii(0f, 0f)) {
  
  fun getTopLeft(): CornerRadii = topLeft
  
  fun getTopRight(): CornerRadii = topRight
  
  fun getBottomLeft(): CornerRadii = bottomLeft
  
  fun getBottomRight(): CornerRadii = bottomRight
  
  /**
   * True when any of the eight axis values is above zero; for example, topLeft (0, 4) alone gives
   * true.
   */
  fun hasRadius(): Boolean = topLeft.getHorizontal() > 0 || topLeft.getVertical() > 0 || topRight.getHorizontal() > 0 || topRight.getVertical() > 0 || bottomLeft.getHorizontal() > 0 || bottomLeft.getVertical() > 0 || bottomRight.getHorizontal() > 0 || bottomRight.getVertical() > 0
  
  /**
   * Relies on CornerRadii data-class equality, so (8, 8) at every corner is uniform but (8, 4) at
   * one corner is not.
   */
  fun isUniform(): Boolean =
    topLeft == topRight && 
    topLeft == bottomLeft && 
    topLeft == bottomRight
}
