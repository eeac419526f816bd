/*
 * Holds four mutable static int identifiers with high half 0x7f09; 0x7f090003 is skipped.
 */
package app.resources;

public abstract class Font {

	public static int lato_bold = 0x7f090000;
	public static int lato_regular = 0x7f090001;
	public static int roboto_bold = 0x7f090002;
	public static int roboto_regular = 0x7f090004;

}
