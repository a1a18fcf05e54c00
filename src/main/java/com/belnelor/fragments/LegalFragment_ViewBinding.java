package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

/**
 * Binds LegalFragment's title and web view by id. A missing id or a wrong view type throws when
 * the fragment binds.
 */
public class LegalFragment_ViewBinding implements Unbinder {
  private LegalFragment target;

  @UiThread
  public LegalFragment_ViewBinding(LegalFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LegalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.webView = null;
  }
}
