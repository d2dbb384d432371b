/*
 * Binds DriverBean items to driver cards in a RecyclerView and loads each driver's photo with
 * Glide. It bolds and reddens the part of the name and vehicle number that matches the current
 * filter text, and forwards call-button taps to an OnDriverCallListener. setDrivers supplies the
 * data. DriverFilter narrows it on a worker thread, stores the lowercased query in filterText and
 * swaps the on-screen list in publishResults; onBindViewHolder then reads filterText to place the
 * highlight. The server URL is read once from AppPreferences at construction and used as the base
 * for every image request.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.models.DriverBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows drivers as cards with a call button. drivers is the list on screen; allDrivers keeps
 * the full set handed to setDrivers, so each filter pass starts from all drivers, not from the
 * last result.
 */
public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.DriverViewHolder> implements Filterable {
    /**
     * Server URL from AppPreferences, forced to end in a slash so image paths can be appended
     * directly.
     */
    private String baseUrl;
    private Context context;
    private ArrayList<DriverBean> drivers;
    private ArrayList<DriverBean> allDrivers;
    private OnDriverCallListener listener;
    /**
     * One bold span instance is reused for every highlight rather than creating one per bind.
     */
    private final StyleSpan highlightSpan;
    /**
     * Lowercased query of the latest filter pass. An empty value still matches at index 0 and
     * yields a zero-length span.
     */
    private String filterText="";

    public DriverListAdapter(Context context, OnDriverCallListener listener) {
        this.context = context;
        drivers = new ArrayList<>();
        allDrivers=new ArrayList<>();
        this.listener = listener;
        highlightSpan= new StyleSpan(Typeface.BOLD);
        baseUrl=AppPreferences.getInstance(context).getServerUrl();
        // Appends a trailing slash only when it is missing: "host/app" becomes "host/app/", while
        // "host/app/" is left as is. The image path below therefore never gets a doubled or
        // missing separator.
        if(!String.valueOf(baseUrl.charAt(baseUrl.length()-1)).equals("/"))
            baseUrl+="/";
    }

    private void highlightMatch(Spannable spannable, int start, int end, TextView textView) {
        // The colour span excludes text inserted at its edges, while the bold span includes it;
        // both cover start up to but not including end.
        spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Used by the call button, so it reads whichever list is on screen, filtered or not.
     */
    private DriverBean getDriver(int position) {
        return drivers.get(position);
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_driver_info, parent, false);
        return new DriverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DriverViewHolder viewHolder, int position) {
        DriverBean driver = drivers.get(position);
        String vehicleNumber=driver.getVehicleNo();
        String driverName = driver.getEmployee();

        // Plain setText first clears spans left on a recycled holder by an earlier bind; the
        // highlight below then rebuilds from this text.
        viewHolder.vehicleNoView.setText(vehicleNumber);
        viewHolder.employeeNameView.setText(driverName);
        viewHolder.contactNoView.setText(driver.getContactNo1());
        RequestBuilder<Drawable> requestBuilder;
        // Only an image id other than the two values tested here is fetched from the server.
        // Otherwise the bundled delivery_man drawable is shown and the progress bar is hidden at
        // once.
        if(!driver.getImageOfEmployee().equals("") && !driver.getImageOfEmployee().equals("0")) {
            viewHolder.imageProgress.setVisibility(View.VISIBLE);
            requestBuilder = Glide.with(context)
                    .load(baseUrl + "jsp/showimage.jsp?imageId=" + driver.getImageOfEmployee())
                    .apply(RequestOptions.circleCropTransform())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The spinner stays visible until Glide reports either outcome. Both callbacks return
            // false, so Glide still updates the target itself.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure a second request targets the same ImageView with the bundled
                    // drawable.
                    viewHolder.imageProgress.setVisibility(View.INVISIBLE);
                    // fall back to the default driver image
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                            .load(R.drawable.delivery_man)
                            .apply(RequestOptions.circleCropTransform())
                            .dontAnimate();
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.letterImage);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewHolder.imageProgress.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
        }else{
            viewHolder.imageProgress.setVisibility(View.INVISIBLE);
            requestBuilder = Glide.with(context)
                    .load(R.drawable.delivery_man)
                    .apply(RequestOptions.circleCropTransform())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        // Both branches meet here, so the request starts once per bind, with or without the
        // listener.
        requestBuilder.into(viewHolder.letterImage);

        // Lowercased copies are searched so the highlight ignores case, matching how DriverFilter
        // compares.
        String ignoreCaseDriverName=driverName.toLowerCase(Locale.getDefault());
        String ignoreCaseVehicleNumber=vehicleNumber.toLowerCase(Locale.getDefault());
        // The filter's worker thread may rewrite filterText meanwhile, so this bind reads it once.
        String filterText=this.filterText;

        // Only the first occurrence is highlighted, because indexOf returns the earliest match.
        if (ignoreCaseDriverName.contains(filterText)) {
            int spanStartIndex=ignoreCaseDriverName.indexOf(filterText);
            int spanEndIndex=ignoreCaseDriverName.indexOf(filterText)+filterText.length();
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(viewHolder.employeeNameView.getText());
            highlightMatch(spannableText,spanStartIndex,spanEndIndex,viewHolder.employeeNameView);

        }

        if (ignoreCaseVehicleNumber.contains(filterText)) {
            // Example: vehicle "AB12CD" with filter text "12" gives start 2 and end 4, so "12"
            // turns red and bold.
            int spanStartIndex=ignoreCaseVehicleNumber.indexOf(filterText);
            int spanEndIndex=ignoreCaseVehicleNumber.indexOf(filterText)+filterText.length();
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(viewHolder.vehicleNoView.getText());
            highlightMatch(spannableText,spanStartIndex,spanEndIndex,viewHolder.vehicleNoView);

        }
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    /**
     * Keeps the same list reference in both fields. A later filter pass replaces drivers with a
     * new list, while allDrivers keeps the full set.
     */
    public void setDrivers(ArrayList<DriverBean> drivers) {
        this.drivers = drivers;
        allDrivers=drivers;
        notifyDataSetChanged();
    }

    /**
     * Clears whichever list is on screen. When no filter result has been published yet, that is
     * the same object as allDrivers, so the backing set is emptied too.
     */
    public void clearDrivers() {
        drivers.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter object is made on each call; all of them write the same drivers and
        // filterText fields.
        return new DriverFilter();
    }

    /**
     * Holds the card's views, looked up once when the holder is created.
     */
    class DriverViewHolder extends RecyclerView.ViewHolder {
        private TextView vehicleNoView, employeeNameView, contactNoView;
        private ImageView letterImage, callButton;
        private ProgressBar imageProgress;

        DriverViewHolder(View view) {
            super(view);
            vehicleNoView = view.findViewById(R.id.tv_vehicle_number);
            employeeNameView = view.findViewById(R.id.tv_driver_name);
            contactNoView = view.findViewById(R.id.tv_driver_no);
            letterImage = view.findViewById(R.id.img_latter);
            callButton = view.findViewById(R.id.img_call);
            imageProgress = view.findViewById(R.id.pb_image);

            // getAdapterPosition() is NO_POSITION (-1) while the holder is detached or mid-update;
            // such a tap is ignored, since getDriver would throw.
            callButton.setOnClickListener(v -> {
                if(listener!=null && getAdapterPosition()!=RecyclerView.NO_POSITION){
                    listener.onCallClick(getDriver(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Searches allDrivers, never the current drivers list, so widening the query brings back
     * drivers removed by a narrower one.
     */
    private class DriverFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Stored before the search so later binds highlight this query. It is lowercased with
            // the default locale, like the copies in onBindViewHolder.
            filterText=constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults filterResults=new FilterResults();
            // A non-empty query keeps drivers whose vehicle number or employee name contains it,
            // ignoring case; for example, "ab" keeps vehicle "AB12CD". An empty query returns
            // allDrivers itself, not a copy, so drivers and allDrivers become the same object
            // again.
            if(constraint.length()>0){
                constraint=constraint.toString().toLowerCase();
                int totalEmp=allDrivers.size();
                ArrayList<DriverBean> filtered=new ArrayList<>();
                for(int i=0;i<totalEmp;i++){
                    if(allDrivers.get(i).getVehicleNo().toLowerCase().contains(constraint) || allDrivers.get(i).getEmployee().toLowerCase().contains(constraint)){
                        filtered.add(allDrivers.get(i));
                    }
                }
                filterResults.count=filtered.size();
                filterResults.values=filtered;
            }else{
                filterResults.count=allDrivers.size();
                filterResults.values=allDrivers;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the list reference even when nothing matched, so
            // a query with no hits shows an empty list.
            drivers=(ArrayList<DriverBean>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the DriverBean of the card whose call button was tapped.
     */
    public interface OnDriverCallListener {
        void onCallClick(DriverBean driver);
    }
}
