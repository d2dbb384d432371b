/*
 * A full-screen alarm for parking violations. onCreate sets window flags so the screen shows over
 * the lock screen and turns the display on, then binds views through ButterKnife. initViews
 * colours the status bar, starts watching the violation table, and sets up the list and the sound
 * checkbox. The observer records which object ids it has seen and restarts the siren only when a
 * new one appears. Both buttons stop the siren, mark the recorded ids as seen and close the
 * screen, going either to the map with those ids or to MainActivity.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.ParkingViolationObjectAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.welratec.report.overview.BaseRecyclerView;

import java.util.ArrayList;

public class ParkingViolationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    BaseRecyclerView rvViolationObject;
    AppCompatCheckBox chkSound;
    private ParkingViolationObjectAdapter violationAdapter;
    /**
     * Object ids reported so far, in order of arrival and without duplicates. They are passed to
     * the map screen and to markSeen.
     */
    private ArrayList<Integer> violationObjectIds;
    private ScreenHelper parkingHelper;

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        parkingHelper.setStatusBarColor(this, R.color.color_parking_status);
        // The observer is registered before violationObjectIds and violationAdapter are assigned.
        // LiveData only delivers to an owner that is at least started, which is after onCreate has
        // returned.
        observeViolations();
        violationObjectIds = new ArrayList<>();
        violationAdapter = new ParkingViolationObjectAdapter(this);
        rvViolationObject.setLayoutManager(new LinearLayoutManager(this));
        rvViolationObject.setAdapter(violationAdapter);
        chkSound.setOnCheckedChangeListener(this);
    }

    private void observeViolations() {
        getDatabase().parkingViolationDao().getViolations()
                .observe(this, parkingViolationEntities -> {
                    if (parkingViolationEntities != null && parkingViolationEntities.size() > 0) {
                        boolean newViolationAdded = false;
                        for (ParkingViolationEntity violation : parkingViolationEntities) {
                            // For example, a first emission with ids 3 and 5 adds both and sounds
                            // the siren. A later one with 3, 5 and 8 adds only 8 and sounds it
                            // again, and one with just 3 and 5 only refreshes the list.
                            if (!violationObjectIds.contains(violation.getObjectId())) {
                                violationObjectIds.add(violation.getObjectId());
                                newViolationAdded = true;
                            }
                        }
                        if (newViolationAdded) {
                            // Re-enabling and unchecking the box lets the user silence each new
                            // alarm. Calling stopSiren before playSiren restarts the siren from a
                            // stopped state.
                            chkSound.setEnabled(true);
                            chkSound.setChecked(false);
                            parkingHelper.stopSiren();
                            parkingHelper.playSiren();
                        }
                        violationAdapter.updateData(parkingViolationEntities);
                    }
                });
    }

    public void markViolationsSeen() {
        if (violationObjectIds.size() > 0) {
            // A copy is passed, so ids the observer adds later do not change the list markSeen
            // receives. The call runs on io and its result is not used.
            Observable.fromCallable(() -> getDatabase().parkingViolationDao().markSeen(new ArrayList<>(violationObjectIds)))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_parking_violation);
        ButterKnife.bind(this);
        parkingHelper = new ScreenHelper(this);
        initViews();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_view_on_map:
                // Unboxed into an int[] for the "violationObjectId" extra.
                ArrayList<Integer> objectIds = new ArrayList<>(violationObjectIds);
                int[] ids = new int[objectIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = objectIds.get(i);
                }

                // Without a network the screen stays open and the siren keeps sounding.
                if (!isConnected()) {
                    showNetworkError();
                    return;
                }

                parkingHelper.stopSiren();
                startActivity(new Intent(this, ParkingMapActivity.class).putExtra("violationObjectId", ids));
                markViolationsSeen();
                break;
            case R.id.btn_exit:
                parkingHelper.stopSiren();
                markViolationsSeen();
                startActivity(new Intent(this, MainActivity.class));
                break;
            // Other ids return before finish(), so only the two buttons close the screen.
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        parkingHelper.stopSiren();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing. Once checked, the box stays disabled until a new violation
        // enables and unchecks it again.
        if (isChecked){
            chkSound.setEnabled(false);
            getSession().setParkingSound(false);
            parkingHelper.stopSiren();
        }
    }
}
