/*
 * Binds the temperature value view and the temperature port view of a row into the holder's
 * fields, and nulls them on unbind. A missing view makes ButterKnife throw an exception naming the
 * field.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class TemperatureAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemperatureAdapter.ViewHolder target;

  public TemperatureAdapter$ViewHolder_ViewBinding(TemperatureAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvTemp'", TextView.class);
    target.tvTempPort = Utils.findRequiredViewAsType(source, R.id.tv_temp_port, "field 'tvTempPort'", TextView.class);
  }

  @Override
  public void unbind() {
    TemperatureAdapter.ViewHolder target = this.target;
    // Unbind may run only once; the cleared target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTemp = null;
    target.tvTempPort = null;
  }
}
