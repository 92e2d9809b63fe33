/*
 * Connects the six text view fields of a TripDetailsActivity to views in its layout, and clears
 * them again. bind finds each required id, failing with the field name in its message when a view
 * is missing, and casts the view to the field's type. unbind sets all six fields back to null.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

public class TripDetailsActivity$$ViewBinder<T extends TripDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_riding_calorie, "field 'tvRidingCalorie'");
    target.tvRidingCalorie = finder.castView(view, R.id.tv_riding_calorie, "field 'tvRidingCalorie'");
    view = finder.findRequiredView(source, R.id.tv_riding_carbon, "field 'tvRidingCarbon'");
    target.tvRidingCarbon = finder.castView(view, R.id.tv_riding_carbon, "field 'tvRidingCarbon'");
    // The id tv_ride_distance fills the field tvRidingMileage. The id and field names do not match
    // here, so they must be renamed together.
    view = finder.findRequiredView(source, R.id.tv_ride_distance, "field 'tvRidingMileage'");
    target.tvRidingMileage = finder.castView(view, R.id.tv_ride_distance, "field 'tvRidingMileage'");
    view = finder.findRequiredView(source, R.id.tv_riding_time, "field 'tvRidingTime'");
    target.tvRidingTime = finder.castView(view, R.id.tv_riding_time, "field 'tvRidingTime'");
    view = finder.findRequiredView(source, R.id.tv_riding_bike_id, "field 'tvRidingBikeId'");
    target.tvRidingBikeId = finder.castView(view, R.id.tv_riding_bike_id, "field 'tvRidingBikeId'");
    view = finder.findRequiredView(source, R.id.tv_riding_distance_prompt, "field 'tvRidingDistancePrompt'");
    target.tvRidingDistancePrompt = finder.castView(view, R.id.tv_riding_distance_prompt, "field 'tvRidingDistancePrompt'");
  }

  @Override public void unbind(T target) {
    target.tvRidingCalorie = null;
    target.tvRidingCarbon = null;
    target.tvRidingMileage = null;
    target.tvRidingTime = null;
    target.tvRidingBikeId = null;
    target.tvRidingDistancePrompt = null;
  }
}
