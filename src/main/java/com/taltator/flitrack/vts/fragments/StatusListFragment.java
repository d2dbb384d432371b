package com.taltator.flitrack.vts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleStatusAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vehicle Status: the user's vehicles in one status (RUNNING, IDLE, STOP, INACTIVE, NODATA, or
 * TOTAL for all of them) as the server lists them, each with its last position and time. A
 * dashboard tile opens it with "status" and the openFromDashboard flag; from the menu it lists
 * every vehicle.
 */
public class StatusListFragment extends BaseFragment {

    private VehicleStatusAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataText;
    private Call<DashboardResponse> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_list, container, false);
        ListView list = view.findViewById(R.id.lv_vehicle_status);
        adapter = new VehicleStatusAdapter(getHostContext());
        list.setAdapter(adapter);
        progressBar = view.findViewById(R.id.pb_vehicle_status);
        noDataText = view.findViewById(R.id.tv_no_vehicles);

        // TOTAL stays unless openFromDashboard is set; a "status" passed without the flag is
        // ignored, so the menu always lists every vehicle.
        String status = "TOTAL";
        Bundle args = getArguments();
        if (args != null && args.getBoolean(AppConstants.openFromDashboard)) {
            status = args.getString("status", status);
        }
        if (isInternetAvailable()) {
            loadVehicles(status);
        } else {
            showNoInternet();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the reply from reaching views of a destroyed layout; Retrofit then
        // calls onFailure with isCanceled true, which returns at once.
        if (call != null) call.cancel();
        super.onDestroyView();
    }

    /** Asks the server for the vehicles of the status ("Detail" view of the dashboard data). */
    private void loadVehicles(String status) {
        progressBar.setVisibility(View.VISIBLE);
        call = getApiService().getDashboardData("getDashboardData", getSession().getUserId(), status, true,
                "Open", getSession().getProjectId(), "Detail", 0, getSession().getTimeZone());
        call.enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                progressBar.setVisibility(View.GONE);
                DashboardResponse body = response.body();
                // Retrofit gives a null body for an error status, so both that and an unsuccessful
                // reply show the error and leave the list as it was.
                if (body == null || !body.isSuccess()) {
                    showError();
                    return;
                }
                adapter.setItems(body.data);
                // The no-data text shows only for a successful reply with an empty list.
                noDataText.setVisibility(body.data.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                // A cancelled call comes only from onDestroyView, so no error is shown for it.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                showError();
            }
        });
    }
}
