/*
 * Singleton function that casts its argument to byte[] and returns it.
 */
package Rf;

public final class z5_2 implements Ue.h_2 {
    public static final z5_2 a = new z5_2();

    @Override
    public final Object apply(Object o) {
        return (byte[]) o;
    }
}
