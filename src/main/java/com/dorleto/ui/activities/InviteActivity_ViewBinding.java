/*
 * Wires InviteActivity's four views to its fields and click handlers. The constructor finds each
 * id in source, throwing if it is absent or not a TextView, stores the view in the target's field
 * and attaches a listener that calls the matching handler. unbind undoes all of this and may run
 * only once.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  /**
   * Cleared by unbind, where null also marks the binding as already released.
   */
  protected T target;
  /**
   * The four views are kept only so unbind can remove the listeners set on them.
   */
  private View codeView;
  private View shareFirstView;
  private View shareSecondView;
  private View shareSystemView;

  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;
    // The description string is used only in the exception raised when the id is missing.
    View codeTvView = Utils.findRequiredView(source, R.id.code_tv, "field 'tvCode' and method 'showCopyTip'");
    target.tvCode = Utils.castView(codeTvView, R.id.code_tv, "field 'tvCode'", TextView.class);
    codeView = codeTvView;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap runs the
    // handler once.
    codeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showCopyTip();
      }
    });
    View shareFirstBtnView =
        Utils.findRequiredView(source, R.id.share_btn_first, "field 'shareBtnFirst' and method 'onClickshareFirst'");
    target.shareBtnFirst = Utils.castView(shareFirstBtnView, R.id.share_btn_first, "field 'shareBtnFirst'",
                                 TextView.class);
    shareFirstView = shareFirstBtnView;
    shareFirstView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickshareFirst();
      }
    });
    View shareSecondBtnView =
        Utils.findRequiredView(source, R.id.share_btn_second, "field 'shareBtnSecond' and method 'onClickShareSecond'");
    target.shareBtnSecond =
        Utils.castView(shareSecondBtnView, R.id.share_btn_second, "field 'shareBtnSecond'", TextView.class);
    shareSecondView = shareSecondBtnView;
    shareSecondView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickShareSecond();
      }
    });
    View shareSystemBtnView =
        Utils.findRequiredView(source, R.id.share_btn_system, "field 'shareBtnSystem' and method 'shareSystem'");
    target.shareBtnSystem = Utils.castView(shareSystemBtnView, R.id.share_btn_system, "field 'shareBtnSystem'",
                                  TextView.class);
    shareSystemView = shareSystemBtnView;
    shareSystemView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareSystem();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvCode = null;
    target.shareBtnFirst = null;
    target.shareBtnSecond = null;
    target.shareBtnSystem = null;
    // Removing the listeners drops the views' references to the activity, which each anonymous
    // listener captures through target.
    for (View view : new View[]{codeView, shareFirstView, shareSecondView, shareSystemView}) {
      view.setOnClickListener(null);
    }
    codeView = shareFirstView = shareSecondView = shareSystemView = null;
    this.target = null;
  }
}
