/*
 * Supplies a single String on demand through getText.
 */
package app.text;

public interface TextProvider {
    String getText();
}
