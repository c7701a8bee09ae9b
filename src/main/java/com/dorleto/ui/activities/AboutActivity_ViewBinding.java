/*
 * Connects AboutActivity to its inflated layout: the constructor fills titleTv and rateTv and
 * attaches click listeners that call the activity's handlers, keeping each clicked view so unbind
 * can detach it. unbind clears the fields and listeners and may run only once per binding.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  private View websiteView;

  private View privacyView;

  private View licenseView;

  private View logoView;

  private View translationView;

  public AboutActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time if the id is missing from the layout or the view is not
    // the expected type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.about_title, "field 'titleTv'", TextView.class);
    target.rateTv = Utils.findRequiredViewAsType(source, R.id.about_rate_us, "field 'rateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_website, "method 'goWebsitePage'");
    websiteView = view;
    // DebouncingOnClickListener ignores a second click that arrives too quickly after the first,
    // so a double tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goWebsitePage();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_privacy, "method 'goPrivacyPage'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPrivacyPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_license, "method 'goLicensePage'");
    licenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLicensePage();
      }
    });
    // The logo uses the same debouncing listener, so very fast taps may add fewer than one each to
    // onClickLogo's count.
    view = Utils.findRequiredView(source, R.id.iv_logo, "method 'onClickLogo'");
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogo();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_translation, "method 'goTranslationPage'");
    translationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goTranslationPage();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTv = null;
    target.rateTv = null;

    // Each listener is removed before its view reference is dropped, so the views stop holding a
    // reference back to the activity.
    websiteView.setOnClickListener(null);
    websiteView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    licenseView.setOnClickListener(null);
    licenseView = null;
    logoView.setOnClickListener(null);
    logoView = null;
    translationView.setOnClickListener(null);
    translationView = null;

    this.target = null;
  }
}
