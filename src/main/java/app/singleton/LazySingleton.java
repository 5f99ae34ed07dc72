/*
 * Creates one instance per holder with double-checked locking on a volatile field; get always
 * constructs a CurrentApplication, whatever T is.
 */
package app.singleton;

@SuppressWarnings("NewApi")
public abstract class LazySingleton <T> {
    public volatile T instance;

    @SuppressWarnings("unchecked")
    public T get(){
        if (this.instance == null){
            synchronized (this){
                if (this.instance == null){
                    this.instance = (T) new CurrentApplication();
                }
            }
        }
        return this.instance;
    }
}
