/*
 * Copies the map screen's views into MapFragment's fields and clears them again, following
 * ButterKnife's ViewBinder contract. ButterKnife.bind(this, v) in MapFragment.onCreateView leads
 * to bind, with the inflated root as source. ButterKnife.unbind in onDestroyView leads to unbind.
 * bind must finish before any MapFragment code reads these fields, and after unbind every one of
 * them is null until the next bind. Each field is assigned directly, so the fields must stay
 * visible inside this package and their declared types must match the views in the layout.
 */
package io.selrerix.bike.ui;

import android.view.View;

import butterknife.ButterKnife;

import io.selrerix.bike.R;

/**
 * T is bounded by MapFragment so one binder also serves subclasses, which inherit the same fields.
 */
public class MapFragment$$ViewBinder<T extends MapFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Goes through 43 id-to-field pairs in a fixed order, and each pair either assigns a view or
   * throws. An exception stops the binding part way, so the fields before it are set and the rest
   * keep their old values.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id, and the quoted text names the
    // field in that error. castView then converts the view to the field's declared type and throws
    // if the layout holds a different class.
    view = finder.findRequiredView(source, R.id.ll_outer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.ll_outer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.current_position, "field 'currentPosition'");
    target.currentPosition = finder.castView(view, R.id.current_position, "field 'currentPosition'");
    // Pairs are keyed by layout id and not by field name, so a renamed field needs the same change
    // both here and in the @Bind annotation on the fragment.
    view = finder.findRequiredView(source, R.id.btn_user_manual_or_do_deposit, "field 'btnYBBikeManual'");
    target.btnYBBikeManual = finder.castView(view, R.id.btn_user_manual_or_do_deposit, "field 'btnYBBikeManual'");
    view = finder.findRequiredView(source, R.id.iv_get_code, "field 'ivGetCode'");
    target.ivGetCode = finder.castView(view, R.id.iv_get_code, "field 'ivGetCode'");
    view = finder.findRequiredView(source, R.id.iv_map_refresh, "field 'ivMapRefresh'");
    target.ivMapRefresh = finder.castView(view, R.id.iv_map_refresh, "field 'ivMapRefresh'");
    view = finder.findRequiredView(source, R.id.iv_customer_service, "field 'iv_customer'");
    target.iv_customer = finder.castView(view, R.id.iv_customer_service, "field 'iv_customer'");
    view = finder.findRequiredView(source, R.id.iv_my_info, "field 'ivMyInfo'");
    target.ivMyInfo = finder.castView(view, R.id.iv_my_info, "field 'ivMyInfo'");
    view = finder.findRequiredView(source, R.id.iv_my_location, "field 'ivMyLocation'");
    target.ivMyLocation = finder.castView(view, R.id.iv_my_location, "field 'ivMyLocation'");
    view = finder.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
    target.ivSearch = finder.castView(view, R.id.iv_search, "field 'ivSearch'");
    view = finder.findRequiredView(source, R.id.ll_appoint, "field 'llAppoint'");
    target.llAppoint = finder.castView(view, R.id.ll_appoint, "field 'llAppoint'");
    view = finder.findRequiredView(source, R.id.ll_bike_riding, "field 'llBikeRiding'");
    target.llBikeRiding = finder.castView(view, R.id.ll_bike_riding, "field 'llBikeRiding'");
    view = finder.findRequiredView(source, R.id.ll_cancel_appoint, "field 'llCancelAppoint'");
    target.llCancelAppoint = finder.castView(view, R.id.ll_cancel_appoint, "field 'llCancelAppoint'");
    view = finder.findRequiredView(source, R.id.rl_login, "field 'rlLogin'");
    target.rlLogin = finder.castView(view, R.id.rl_login, "field 'rlLogin'");
    view = finder.findRequiredView(source, R.id.rl_appoint, "field 'rlAppoint'");
    target.rlAppoint = finder.castView(view, R.id.rl_appoint, "field 'rlAppoint'");
    view = finder.findRequiredView(source, R.id.rl_refresh, "field 'rlRefresh'");
    target.rlRefresh = finder.castView(view, R.id.rl_refresh, "field 'rlRefresh'");
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTitle = finder.castView(view, R.id.rl_title, "field 'rlTitle'");
    view = finder.findRequiredView(source, R.id.tv_bike_sn_appoint, "field 'tvBikeSn'");
    target.tvBikeSn = finder.castView(view, R.id.tv_bike_sn_appoint, "field 'tvBikeSn'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.tv_bike_address, "field 'tvBikeAddress'");
    target.tvBikeAddress = finder.castView(view, R.id.tv_bike_address, "field 'tvBikeAddress'");
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel'");
    target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
    view = finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
    target.tvDistance = finder.castView(view, R.id.tv_distance, "field 'tvDistance'");
    // This id is cast to a Button because btnFreeAppoint is declared as Button, so the view in the
    // layout must be a Button or a subclass of it.
    view = finder.findRequiredView(source, R.id.tv_free_appoint, "field 'btnFreeAppoint'");
    target.btnFreeAppoint = finder.castView(view, R.id.tv_free_appoint, "field 'btnFreeAppoint'");
    view = finder.findRequiredView(source, R.id.tv_get_car, "field 'tvGetCar'");
    target.tvGetCar = finder.castView(view, R.id.tv_get_car, "field 'tvGetCar'");
    view = finder.findRequiredView(source, R.id.tv_minute, "field 'tvMinute'");
    target.tvMinute = finder.castView(view, R.id.tv_minute, "field 'tvMinute'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tv_pay_appoint, "field 'btnPayAppoint'");
    target.btnPayAppoint = finder.castView(view, R.id.tv_pay_appoint, "field 'btnPayAppoint'");
    view = finder.findRequiredView(source, R.id.tv_riding_calorie, "field 'tvRidingCalorie'");
    target.tvRidingCalorie = finder.castView(view, R.id.tv_riding_calorie, "field 'tvRidingCalorie'");
    view = finder.findRequiredView(source, R.id.tv_riding_carbon, "field 'tvRidingCarbon'");
    target.tvRidingCarbon = finder.castView(view, R.id.tv_riding_carbon, "field 'tvRidingCarbon'");
    view = finder.findRequiredView(source, R.id.tv_ride_distance, "field 'tvRidingMileage'");
    target.tvRidingMileage = finder.castView(view, R.id.tv_ride_distance, "field 'tvRidingMileage'");
    view = finder.findRequiredView(source, R.id.tv_riding_money, "field 'tvRidingMoney'");
    target.tvRidingMoney = finder.castView(view, R.id.tv_riding_money, "field 'tvRidingMoney'");
    view = finder.findRequiredView(source, R.id.tv_riding_speed, "field 'tvRidingSpeed'");
    target.tvRidingSpeed = finder.castView(view, R.id.tv_riding_speed, "field 'tvRidingSpeed'");
    view = finder.findRequiredView(source, R.id.tv_riding_time, "field 'tvRidingTime'");
    target.tvRidingTime = finder.castView(view, R.id.tv_riding_time, "field 'tvRidingTime'");
    view = finder.findRequiredView(source, R.id.tv_tel, "field 'tvTel'");
    target.tvTel = finder.castView(view, R.id.tv_tel, "field 'tvTel'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_report, "field 'tvReportLockNotEndBilling'");
    target.tvReportLockNotEndBilling = finder.castView(view, R.id.tv_report, "field 'tvReportLockNotEndBilling'");
    view = finder.findRequiredView(source, R.id.tv_tab_all_bike, "field 'tvTabAllBike'");
    target.tvTabAllBike = finder.castView(view, R.id.tv_tab_all_bike, "field 'tvTabAllBike'");
    view = finder.findRequiredView(source, R.id.tv_tab_ybike, "field 'tvTabBike'");
    target.tvTabBike = finder.castView(view, R.id.tv_tab_ybike, "field 'tvTabBike'");
    view = finder.findRequiredView(source, R.id.tv_tab_ybike_lite, "field 'tvTabBikeLite'");
    target.tvTabBikeLite = finder.castView(view, R.id.tv_tab_ybike_lite, "field 'tvTabBikeLite'");
    // The moving tab highlight is a TextView inside a FrameLayout. MapFragment.moveTabBackground
    // relies on that parent type when it casts getParent().
    view = finder.findRequiredView(source, R.id.tab_background, "field 'tvTabBackground'");
    target.tvTabBackground = finder.castView(view, R.id.tab_background, "field 'tvTabBackground'");
    view = finder.findRequiredView(source, R.id.tv_bike_sn, "field 'tvBikeSnInRiding'");
    target.tvBikeSnInRiding = finder.castView(view, R.id.tv_bike_sn, "field 'tvBikeSnInRiding'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    // The Bluetooth hint container and its text are bound like the others, so the layout must
    // contain them even though they are shown only while riding.
    view = finder.findRequiredView(source, R.id.fl_about_bt, "field 'flAboutBluetooth'");
    target.flAboutBluetooth = finder.castView(view, R.id.fl_about_bt, "field 'flAboutBluetooth'");
    view = finder.findRequiredView(source, R.id.tv_bluetooth_hint, "field 'tvBluetoothHint'");
    target.tvBluetoothHint = finder.castView(view, R.id.tv_bluetooth_hint, "field 'tvBluetoothHint'");
  }

  /**
   * Clears exactly the 43 fields that bind sets, so the fragment holds no view references after
   * its view is destroyed. Code that runs later, such as delayed callbacks, must check for null
   * before it uses a field.
   */
  @Override public void unbind(T target) {
    // The order matches bind, so a field added to one method can be added at the same place in the
    // other.
    target.llContainer = null;
    target.currentPosition = null;
    target.btnYBBikeManual = null;
    target.ivGetCode = null;
    target.ivMapRefresh = null;
    target.iv_customer = null;
    target.ivMyInfo = null;
    target.ivMyLocation = null;
    target.ivSearch = null;
    target.llAppoint = null;
    target.llBikeRiding = null;
    target.llCancelAppoint = null;
    target.rlLogin = null;
    target.rlAppoint = null;
    target.rlRefresh = null;
    target.rlTitle = null;
    target.tvBikeSn = null;
    target.tvAddress = null;
    target.tvBikeAddress = null;
    target.tvCancel = null;
    target.tvDistance = null;
    target.btnFreeAppoint = null;
    target.tvGetCar = null;
    target.tvMinute = null;
    target.tvNumber = null;
    target.btnPayAppoint = null;
    target.tvRidingCalorie = null;
    target.tvRidingCarbon = null;
    target.tvRidingMileage = null;
    target.tvRidingMoney = null;
    target.tvRidingSpeed = null;
    target.tvRidingTime = null;
    target.tvTel = null;
    target.tvTime = null;
    target.tvReportLockNotEndBilling = null;
    target.tvTabAllBike = null;
    target.tvTabBike = null;
    target.tvTabBikeLite = null;
    target.tvTabBackground = null;
    target.tvBikeSnInRiding = null;
    target.btnLogin = null;
    target.flAboutBluetooth = null;
    target.tvBluetoothHint = null;
  }
}
