package com.taltator.flitrack.vts.roomdatabase.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;

import java.util.List;

/**
 * The watched parked vehicles and their violations.
 */
@Dao
public interface ParkingViolationDao {

    /**
     * A vehicle with an objectId already stored replaces its whole row, including the violated
     * flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ParkingViolationEntity> objects);

    /** Every watched vehicle. */
    @Query("SELECT * FROM parking_violation ORDER BY objectId")
    LiveData<List<ParkingViolationEntity>> getAllViolations();

    /** The watched vehicles reported as moved and not yet seen. */
    @Query("SELECT * FROM parking_violation WHERE violated = 1 ORDER BY objectId")
    LiveData<List<ParkingViolationEntity>> getViolations();

    /** Marks the given watched vehicles as violated or not. */
    @Query("UPDATE parking_violation SET violated = :violated WHERE objectId IN (:objectIds)")
    void setViolated(List<Integer> objectIds, boolean violated);

    /** The user has seen these violations. */
    @Query("UPDATE parking_violation SET violated = 0 WHERE objectId IN (:objectIds)")
    int markSeen(List<Integer> objectIds);

    /** Stops watching every vehicle. */
    @Query("DELETE FROM parking_violation")
    int deleteAll();
}
