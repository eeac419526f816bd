package nz.co.rallavo.zta.action;

/**
 * The app's action on a trigger, attached with RallaVoTrigger.attachAction.
 */
public interface RallaVoActionCallback {
    void onActionTriggered();
}
