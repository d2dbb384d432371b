/*
 * A fragment that lists vehicle service entries, with pull-to-refresh and a text filter.
 * onCreateView binds the views and keeps the Unbinder, sets up the RecyclerView and adapter,
 * registers itself as the refresh listener and loads the list. loadVehicleServices empties the
 * search box and the adapter, then subscribes to an Observable on a new thread and observes it on
 * the main thread. The current Disposable lives in a field, so a refresh or onDestroyView can
 * cancel the pending load. onSearch runs the adapter's filter and shows or hides the no-data text
 * by the match count.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleServiceAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.VehicleServiceBean;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import com.taltator.flitrack.vts.remote.ApiResponse;

import java.util.ArrayList;

public class VehicleServiceInfo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rvView;
    SwipeRefreshLayout swipeRefresh;
    EditText edSearch;
    ProgressBar progressBar;
    TextView tvNoData;
    /**
     * Returned by ButterKnife.bind; unbind in onDestroyView nulls the bound view fields.
     */
    Unbinder unbinder;
    private VehicleServiceAdapter adapter;
    /**
     * Holds only the latest subscription; it is replaced in onSubscribe and disposed in
     * onDestroyView.
     */
    private Disposable disposable;

    /**
     * Method to fetch vehicle services
     */
    private void loadVehicleServices() {
        if (isConnected()) {
            // The search box is emptied along with the list, so the reloaded rows are not shown
            // under an old query.
            edSearch.setText(null);
            adapter.clearItems();
            progressBar.setVisibility(View.VISIBLE);

            getViewModel().getVehicleServices("getVehicleService", getSession().getUserId())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<VehicleServiceBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is kept so onDestroyView can dispose it and stop callbacks
                            // reaching views that have been unbound. A refresh drops the load
                            // still pending.
                            if (disposable != null) disposable.dispose();
                            disposable = d;
                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<VehicleServiceBean>> apiResponse) {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);

                                // The status must equal "SUCCESS" exactly. A null status or null
                                // data throws, and the catch reports it as a server error.
                                if (apiResponse.getStatus().equals("SUCCESS")) {
                                    ArrayList<VehicleServiceBean> serviceBeanArrayList = apiResponse.getData();
                                    if (serviceBeanArrayList.size() > 0) {
                                        tvNoData.setVisibility(View.GONE);
                                        adapter.setItems(serviceBeanArrayList);
                                    } else {
                                        tvNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    notifyServerError();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                notifyServerError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            notifyServerError();
                        }

                        // Nothing is done on completion, because the progress bar and no-data text
                        // are already settled in onNext or onError.
                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onDestroyView() {
        // The views are unbound before the subscription is disposed; the field may be null if the
        // view was destroyed before any load subscribed.
        super.onDestroyView();
        unbinder.unbind();
        if (disposable != null) disposable.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vehicle_service_info, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        adapter = new VehicleServiceAdapter(getActivity());
        rvView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvView.setAdapter(adapter);
        setToolbarTitle(getActivity().getString(R.string.vehicle_info));

        swipeRefresh.setOnRefreshListener(this);

        loadVehicleServices();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and progress is shown by progressBar inside
        // loadVehicleServices instead.
        ScreenHelper.hideKeyboard(getActivity(), edSearch);
        swipeRefresh.setRefreshing(false);
        loadVehicleServices();
    }

    /**
     * Filters the adapter and reacts when the filter finishes. For example, a query matching 3
     * rows gives count 3, which hides the no-data text and scrolls to the first row, while 0
     * matches shows the no-data text.
     */
    void onSearch(CharSequence s) {
        Log.e("Search", "" + s);
        adapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    rvView.scrollToPosition(0);
                }
            }
        });
    }
}
