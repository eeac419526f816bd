package nz.co.rallavo.zta;

/**
 * What RallaVoManager.RallaVoEventListener is told about: a status change or changed user data.
 */
public enum RallaVoEvent {
    STATUS, USERDATA
}
