/*
 * Holds an optional border color and width; only the color can change afterwards.
 */
package border.radius

class BorderStyle(
  private var color: Int? = null,
  private val width: Float? = null
) {
  fun getColor(): Int? = color
  
  fun getWidth(): Float? = width
  
  fun setColor(color: Int?) {
    this.color = color
  }
}
