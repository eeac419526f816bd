/*
 * Interface for an object that supplies a Rect, a Point array, a String, a format and an int.
 */
package Ri;

import android.graphics.Point;
import android.graphics.Rect;

public interface a_2 {
    Rect a();

    String b();

    int c();

    Point[] d();

    int getFormat();
}
