/*
 * Maps an animation type name to an integer code through one shared instance, with unknown or null
 * names falling back to the same code as "none".
 */
package app.animation;

public final class AnimationTypeParser {
    public static final AnimationTypeParser instance = new AnimationTypeParser();

    public final int parseType(String type) {
        if (type != null) {
            // Each hash match is still confirmed with equals, since different strings can share a
            // hash code.
            switch (type.hashCode()) {
                case -1102672091:
                    if (type.equals("linear")) return 1;
                    break;
                case 101491:
                    if (type.equals("fly")) return 3;
                    break;
                case 3105774:
                    if (type.equals("ease")) return 2;
                    break;
                case 3387192:
                    if (type.equals("none")) return 0;
                    break;
                default:
                    break;
            }
        }
        // For example, "Linear" differs in case from "linear", so it reaches this fallback.
        return 0;
    }
}
