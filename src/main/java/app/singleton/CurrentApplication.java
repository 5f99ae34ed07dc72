/*
 * Obtains the running Application through reflection on android.app.ActivityThread, shared through
 * getInstance and its lazy holder. getApplication first calls getActivityThread, which reads the
 * static sCurrentActivityThread field and caches it, then invokes currentApplication on that
 * object; any failure is printed and yields null.
 */
package app.singleton;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CurrentApplication extends ActivityThreadSource{
    public static LazySingleton<CurrentApplication> holder = new AppHolder();


    public static CurrentApplication getInstance(){
        return holder.get();
    }


    /**
     * Stays null until a lookup succeeds, so a failed lookup is attempted again on the next call.
     */
    public Object activityThread;

    @Override
    public Object getActivityThread() {
        if (activityThread == null){
            synchronized (this){
                try {
                    Field field = null;
                    try{
                        Class clazz = Class.forName("android.app.ActivityThread");
                        field=clazz.getDeclaredField("sCurrentActivityThread");
                        field.setAccessible(true);
                    }catch (Exception e){
                        e.printStackTrace();
                        field = null;
                    }
                    // Passing null reads a static field; if the lookup above failed, the exception
                    // is caught below and null is returned.
                    activityThread=field.get(null);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        return activityThread;
    }

    public Application getApplication(){
        Object application = null;

        try{
            Object thread = getActivityThread();

            Method method = null;
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                method = clazz.getDeclaredMethod("currentApplication");
                method.setAccessible(true);
            }catch (Exception e){
                e.printStackTrace();
                method = null;
            }
            // A failed method lookup leaves method null, so this call throws and getApplication
            // returns null.
            application = method.invoke(thread);
        }catch (Exception e){
            e.printStackTrace();
        }
        return (Application) application;
    }
}
