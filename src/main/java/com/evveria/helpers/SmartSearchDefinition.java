/*
 * Declares an empty public class with no fields or methods.
 */
package com.evveria.helpers;

public class SmartSearchDefinition {
}
