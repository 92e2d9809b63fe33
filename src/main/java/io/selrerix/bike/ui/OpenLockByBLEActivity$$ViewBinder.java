/*
 * Assigns the layout's progress bar and progress text to the BLE unlock activity's fields when
 * ButterKnife.bind runs; findRequiredView fails the bind when either id is absent.
 */
package io.selrerix.bike.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;

import io.selrerix.bike.R;

public class OpenLockByBLEActivity$$ViewBinder<T extends OpenLockByBLEActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.numberbar, "field 'bnp'");
    target.bnp = finder.castView(view, R.id.numberbar, "field 'bnp'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'progressTv'");
    target.progressTv = finder.castView(view, R.id.tv_progress, "field 'progressTv'");
  }

  /**
   * Clearing both fields here is what lets the activity's timer runnables detect, through their
   * null checks on bnp, that the views are gone.
   */
  @Override public void unbind(T target) {
    target.bnp = null;
    target.progressTv = null;
  }
}
