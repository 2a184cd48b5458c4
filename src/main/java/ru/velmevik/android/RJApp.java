/*
 * Android application object that keeps, through a static instance, a shared API client and a
 * cached list of fresh defects read from the local database, which are created in onCreate and
 * handed out by static getters.
 */
package ru.velmevik.android;

import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.view.utils.DbUtils;

public class RJApp extends Application {
    public static final boolean IS_DEVELOPER = false;
    /**
     * Set in the constructor, so the static getters work only once the framework has created the
     * application.
     */
    private static RJApp instance;
    private RosJamaClient client;
    /**
     * Stays empty if the client constructor throws RJError, since the database load after it is
     * then skipped.
     */
    private List<RJDefect> freshDefects = new LinkedList<>();

    public RJApp() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.client = new RosJamaClient(false);
            this.freshDefects = DbUtils.getDefectsByStatus(getContext(), 30, RJDefectStatus.FRESH);
        } catch (RJError e) {
            e.printStackTrace();
        }
    }

    public static RosJamaClient getClient() {
        return instance.client;
    }

    public static List<RJDefect> getFreshDefects() {
        return instance.freshDefects;
    }

    /**
     * Replaces the list reference, so callers still holding the old list keep its old contents.
     */
    public static void updateFreshDefects() {
        instance.freshDefects = DbUtils.getDefectsByStatus(getContext(), 30, RJDefectStatus.FRESH);
    }
}
