/*
 * Abstract contract for supplying an activity thread, returned untyped as Object.
 */
package app.singleton;

public abstract class ActivityThreadSource {
    public abstract Object getActivityThread();
}
