/*
 * Builds its avatar and credit button in code and switches them between a logged-in and a
 * logged-out look. The loggedIn flag, set only by the two show methods, decides both the images
 * and what a click does, while credit keeps the last value given so it reappears on login. Callers
 * supply the state, the credit and the avatar url; the view never learns the login state by
 * itself.
 */
package io.selrerix.bike.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.selrerix.bike.R;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.ui.MyCreditActivity;
import io.selrerix.bike.ui.UserInfoDetailActivity;

/**
 * Avatar above a credit button. Logged in, the avatar opens UserInfoDetailActivity and the credit
 * button opens MyCreditActivity; in both states the credit button also calls the listener given
 * to setOnCreditBtnOnClickListener.
 */
public class UserProfileView extends LinearLayout {

    private ImageView ivAvatar;
    private Button btnCredit;
    private View.OnClickListener creditListener;
    private boolean loggedIn;
    /**
     * Empty until setUserCredit runs, so a logged-in view shows the label with no number.
     */
    private String credit = "";

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 64dp converted to pixels, e.g. density 3 gives 192 px.
        int avatarSize = (int) (64 * getResources().getDisplayMetrics().density);
        ivAvatar = new ImageView(context);
        // Ids let the avatar and the button be found with findViewById.
        ivAvatar.setId(R.id.iv_avatar);
        ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivAvatar, new LayoutParams(avatarSize, avatarSize));
        btnCredit = new Button(context);
        btnCredit.setId(R.id.btn_credit);
        addView(btnCredit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn) {
                    getContext().startActivity(new Intent(getContext(), UserInfoDetailActivity.class));
                }
            }
        });
        btnCredit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and in both states, so the caller can act on a
                // logged-out tap too.
                if (creditListener != null) {
                    creditListener.onClick(v);
                }
                if (loggedIn) {
                    getContext().startActivity(new Intent(getContext(), MyCreditActivity.class));
                }
            }
        });
        // Starts logged out so the button shows the login label before any state is set.
        showLoggedOutState();
    }

    public void showLoggedInState() {
        loggedIn = true;
        // Replaces any avatar loaded by setAvatar with the default image, so call setAvatar after
        // changing the state.
        ivAvatar.setImageResource(R.drawable.avatar_default_login);
        updateCreditText();
    }

    public void showLoggedOutState() {
        loggedIn = false;
        ivAvatar.setImageResource(R.drawable.avatar_default_unlogin);
        updateCreditText();
    }

    public void setOnCreditBtnOnClickListener(View.OnClickListener listener) {
        creditListener = listener;
    }

    public void setUserCredit(int userCredit) {
        // Stored as text even when logged out, and shown once showLoggedInState runs.
        credit = String.valueOf(userCredit);
        updateCreditText();
    }

    public void setAvatar(String url) {
        NetworkManager.loadImage(ivAvatar, url);
    }

    private void updateCreditText() {
        btnCredit.setText(loggedIn ? "信用分 " + credit : "登录 / 注册");
    }
}
