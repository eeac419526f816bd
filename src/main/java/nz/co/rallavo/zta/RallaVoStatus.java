/*
 * Two resting states, STOPPED and STARTED, and the two transitions between them.
 */
package nz.co.rallavo.zta;

/**
 * RallaVoManager's state.
 */
public enum RallaVoStatus {
    STOPPED, STARTING, STARTED, STOPPING
}
