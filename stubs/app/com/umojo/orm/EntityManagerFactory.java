package com.umojo.orm;

import android.content.Context;

/**
 * Working replacement of the maker's ORM (not served): one EntityManager over the app's one
 * database.
 */
public class EntityManagerFactory {

    private static final String DATABASE_NAME = "velmevik.db";

    private static EntityManager entityManager;

    private static Context application;

    public static synchronized EntityManager getEntityManager(Context context) {
        if (entityManager == null || application != context.getApplicationContext()) {
            if (entityManager != null) {
                entityManager.close();
            }
            application = context.getApplicationContext();
            entityManager = new EntityManager(application, DATABASE_NAME);
        }
        return entityManager;
    }
}
