/*
 * Empty abstract base with no fields or methods, so subclasses inherit nothing from it.
 */
package app.midalix.ui;

public abstract class AbstractScreen
{
}
