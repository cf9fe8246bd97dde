/*
 * Application subclass that publishes itself as a static instance at startup and runs the Firebase
 * player-id setup off the main thread.
 */
package ru.quarorel.dpsorder;

import org.androidannotations.api.BackgroundExecutor;

/**
 * The application class the manifest names. It keeps the instance for getInstance() and moves
 * initFirebasePlayerId onto a background thread.
 */
public final class MainApplication_
    extends MainApplication
{

    private static MainApplication INSTANCE_;

    public static MainApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MainApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already returns this instance during the base
        // startup code; before onCreate it returns null.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

    @Override
    void initFirebasePlayerId() {
        // Failures in the background task go to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainApplication_.super.initFirebasePlayerId();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
