/*
 * Lazily creates one shared instance under a class-wide lock; notifyUpdate takes a token and does
 * nothing.
 */
package gcm;

public class SingletonStub {
    private static SingletonStub instance;

    public static synchronized SingletonStub getInstance() {
        if (instance == null) {
            instance = new SingletonStub();
        }
        return instance;
    }

    protected SingletonStub() {
    }

    // Do nothing
    public void notifyUpdate(String token) {

    }
}
