package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

/**
 * Binds the login screen's views and its two buttons: login and the optional change-server
 * link. A second unbind throws.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewChangeServer;

  private View viewLogin;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view = source.findViewById(R.id.tv_change_server);
    target.tvChangeServer = Utils.castView(view, R.id.tv_change_server, "field 'tvChangeServer'", TextView.class);
    if (view != null) {
      viewChangeServer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickChangeServer();
        }
      });
    }
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", ViewGroup.class);
    target.tvConnectedTo = Utils.findRequiredViewAsType(source, R.id.tv_connected_to, "field 'tvConnectedTo'", TextView.class);
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    target.relativeLogin = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'relativeLogin'", RelativeLayout.class);
    viewLogin = Utils.findRequiredView(source, R.id.btn_login, "method 'btnLogin'");
    viewLogin.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChangeServer = null;
    target.cardView = null;
    target.tvConnectedTo = null;
    target.imgLogo = null;
    target.relativeLogin = null;

    if (viewChangeServer != null) {
      viewChangeServer.setOnClickListener(null);
      viewChangeServer = null;
    }
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
