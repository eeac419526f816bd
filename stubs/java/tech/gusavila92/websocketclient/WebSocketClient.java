// Stand-in for java-android-websocket-client (tech.gusavila92), not served by Maven Central: the app only holds a
// field of this type.
package tech.gusavila92.websocketclient;

public abstract class WebSocketClient {
}
