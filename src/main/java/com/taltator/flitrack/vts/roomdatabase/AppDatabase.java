/*
 * Holds the single Room database for the parking watch table. It is at version 1 with no
 * migrations, so changing the entity's columns needs a new version and a migration.
 */
package com.taltator.flitrack.vts.roomdatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.taltator.flitrack.vts.roomdatabase.dao.ParkingViolationDao;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;

/**
 * The app's local database.
 */
@Database(entities = {ParkingViolationEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    // Synchronized so that concurrent first calls build only one instance; the application context
    // keeps the singleton from holding an activity.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "vts.db")
                    .build();
        }
        return instance;
    }

    public abstract ParkingViolationDao parkingViolationDao();
}
