package widget.midalix.com.widget.utility;

public final class SharedInstance {

    public static SharedInstance instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SharedInstance getInstance() {
        if (instance == null) {
            instance = new SharedInstance();
        }
        return instance;
    }
}
