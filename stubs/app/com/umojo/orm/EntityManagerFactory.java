package com.umojo.orm;

import android.content.Context;

/**
 * Working replacement of the maker's ORM (not served): one EntityManager over the app's one
 * database.
 */
public class EntityManagerFactory {

    private static final String DATABASE_NAME = "velmevik.db";

    private static EntityManager entityManager;

    public static synchronized EntityManager getEntityManager(Context context) {
        if (entityManager == null) {
            entityManager = new EntityManager(context.getApplicationContext(), DATABASE_NAME);
        }
        return entityManager;
    }
}
