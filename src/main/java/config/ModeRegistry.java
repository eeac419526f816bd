/*
 * Holds one shared Map, built once at class load by M_2.l from pairs keyed "linear" and "ios".
 */
package config;

import app.modes.IosMode;
import app.modes.LinearMode;
import app.tuples.PairFactory;

import java.util.Map;

import kotlin.collections.M_2;

public abstract class ModeRegistry {
    public static final Map modes;

    static {
        modes = M_2.l(PairFactory.of("linear", new LinearMode()), PairFactory.of("ios", new IosMode()));
    }

    public static final Map getModes() {
        return modes;
    }
}
