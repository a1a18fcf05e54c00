/*
 * Connects the twelve form fields of a RebatesRegistration to views in a layout, and clears them
 * again. The constructor resolves each field by id and expected type, raising an error that names
 * the field if a view is missing or has another type. unbind nulls all twelve and works only once:
 * it clears the stored target first and throws on any later call.
 */
package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

public class RebatesRegistration_ViewBinding implements Unbinder {
  private RebatesRegistration target;

  @UiThread
  public RebatesRegistration_ViewBinding(RebatesRegistration target, View source) {
    this.target = target;

    // Each field and id pair matches the fragment's BindView annotations, so the fragment reads
    // the views it declares.
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", EditText.class);
    target.etAddress1 = Utils.findRequiredViewAsType(source, R.id.et_address1, "field 'etAddress1'", EditText.class);
    target.etAddress2 = Utils.findRequiredViewAsType(source, R.id.et_address2, "field 'etAddress2'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'etCity'", EditText.class);
    target.btnState = Utils.findRequiredViewAsType(source, R.id.btn_state, "field 'btnState'", Button.class);
    target.etZipcode = Utils.findRequiredViewAsType(source, R.id.et_zipcode, "field 'etZipcode'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field 'etConfirmPassword'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RebatesRegistration target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes a second unbind fail at once.
    this.target = null;

    target.etFirstName = null;
    target.etLastName = null;
    target.etAddress1 = null;
    target.etAddress2 = null;
    target.etCity = null;
    target.btnState = null;
    target.etZipcode = null;
    target.etPhone = null;
    target.etEmail = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.btnSubmit = null;
  }
}
