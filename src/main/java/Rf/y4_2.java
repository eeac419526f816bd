/*
 * Declares an empty abstract class that has no members at all.
 */
package Rf;

public abstract class y4_2 {}
