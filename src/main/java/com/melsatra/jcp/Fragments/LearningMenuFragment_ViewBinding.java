/*
 * Connects LearningMenuFragment's frameLayout field and its three navigation click handlers to
 * views in the given root view, and undoes this in unbind. Each clicked view is kept in its own
 * field so that unbind can clear its listener later. findRequiredView and findRequiredViewAsType
 * throw if an id is missing from the layout. unbind works only once: it nulls target, so a second
 * call throws IllegalStateException.
 */
package com.melsatra.jcp.Fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsatra.jcp.R;

public class LearningMenuFragment_ViewBinding implements Unbinder {
  private LearningMenuFragment target;

  private View view7f090174;

  private View view7f090175;

  private View view7f090173;

  @UiThread
  public LearningMenuFragment_ViewBinding(final LearningMenuFragment target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.learning_menu_frame, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.learning_btn_candlestick, "method 'navigateCandlestick'");
    view7f090174 = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not run the navigation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateCandlestick();
      }
    });
    view = Utils.findRequiredView(source, R.id.learning_btn_quiz, "method 'navigateQuiz'");
    view7f090175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateQuiz();
      }
    });
    view = Utils.findRequiredView(source, R.id.learning_btn_basic, "method 'navigateBasic'");
    view7f090173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateBasic();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LearningMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;

    view7f090174.setOnClickListener(null);
    view7f090174 = null;
    view7f090175.setOnClickListener(null);
    view7f090175 = null;
    view7f090173.setOnClickListener(null);
    view7f090173 = null;
  }
}
