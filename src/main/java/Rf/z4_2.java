/*
 * Declares an abstract class that is empty, with no members.
 */
package Rf;

public abstract class z4_2 {}
