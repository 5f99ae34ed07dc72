/*
 * Concrete LazySingleton for CurrentApplication that adds nothing to the inherited lazy creation.
 */
package app.singleton;

@SuppressWarnings("NewApi")
public final class AppHolder extends LazySingleton<CurrentApplication> {}
