package nz.co.rallavo.zta;

/**
 * Told by the engine of each trigger it loads.
 */
interface RallaVoTriggerListener {
    void onTriggerAdded(String zoneId, String triggerId);
}
