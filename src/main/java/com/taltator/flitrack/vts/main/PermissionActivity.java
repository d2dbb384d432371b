/*
 * Lists each entry of the inherited permissions array with a granted or not-granted label, and
 * offers one button that requests only the missing ones. The rows are rebuilt on every resume and
 * after each request result. The button is disabled once the check over the whole array passes.
 * After a result, the first refused permission whose rationale may no longer be shown calls
 * openAppSettings, and the loop stops there, so that happens at most once per result.
 */
package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

/**
 * The app's runtime permissions (BaseActivity.permissions) with their state. Allow asks for the
 * missing ones; one the user refused for good can only be granted in the app's system settings,
 * which then open.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Request code for the one permission request this screen makes.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private ArrayAdapter<String> permissionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setupToolbar();
        enableHomeButton();
        setToolbarTitle(getString(R.string.permissions));
        // Starts empty and is filled by showPermissions, so rows appear only from the first
        // onResume on.
        permissionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.lv_permissions)).setAdapter(permissionAdapter);
        findViewById(R.id.btn_grant).setOnClickListener(v -> requestMissingPermissions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // again on return from the system settings
        showPermissions();
    }

    /**
     * Clears before refilling, so repeated calls never duplicate rows; each row is the
     * permission_state string filled with the label and the state text.
     */
    private void showPermissions() {
        permissionAdapter.clear();
        for (String permission : permissions) {
            String state = getString(ScreenHelper.hasPermissions(this, permission) ? R.string.granted : R.string.not_granted);
            permissionAdapter.add(getString(R.string.permission_state, getString(label(permission)), state));
        }
        findViewById(R.id.btn_grant).setEnabled(!ScreenHelper.hasPermissions(this, permissions));
    }

    /**
     * Any permission other than the three named cases falls to the write-storage label, so a new
     * entry in permissions needs its own case here.
     */
    private static int label(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.read_phone_state;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return R.string.location;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return R.string.read_storage;
            default:
                return R.string.write_storage;
        }
    }

    /**
     * Keeps the array order and skips anything already held; the button is enabled only while the
     * last refresh found something missing.
     */
    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!ScreenHelper.hasPermissions(this, permission)) missing.add(permission);
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] results) {
        super.onRequestPermissionsResult(requestCode, requested, results);
        showPermissions();
        // results[i] belongs to requested[i]; an empty results array opens nothing.
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, requested[i])) {
                openAppSettings();
                break;
            }
        }
    }
}
