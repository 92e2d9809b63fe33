/*
 * Shared base for the app's screens: it sets up the toolbar and title, opens the common web view
 * screen, and ties each activity to EventBus and to network requests. The activity registers with
 * EventBus in onResume and unregisters in onPause, so only a resumed activity receives LoginEvent.
 * On that event, any screen but the login screen clears the stored user and registration step,
 * posts LogoutEvent and opens login. onStop cancels requests filed under the page name.
 */
package io.selrerix.bike.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import io.selrerix.bike.R;
import io.selrerix.bike.event.LoginEvent;
import io.selrerix.bike.event.LogoutEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.ui.CommonWebViewActivity;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.utils.PermissionChecker;
import io.selrerix.bike.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends ActionBarActivity {
    protected String className = getClass().getSimpleName();
    TextView titleView;
    protected Toolbar toolbar;
    protected PermissionChecker permissionChecker;

    /**
     * Looks the title view up on each call, so it only works after a layout containing
     * toolbar_title_text is set; without it the title is ignored.
     */
    protected void setToolbarTitle(String title) {
        titleView = (TextView) findViewById(R.id.toolbar_title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The extra keys must match those read by CommonWebViewActivity.
     */
    public void openWebView(String url, String title, boolean hasSocialShare) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("p_url", url);
        intent.putExtra("p_title", title);
        intent.putExtra("p_has_social_share", hasSocialShare);
        startActivity(intent);
    }

    /**
     * Public with a View parameter so a layout can bind it as an onClick handler.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Call after the content view is set; with no toolbar in the layout nothing happens. The
     * built-in title is hidden because setToolbarTitle writes into its own text view, and the
     * navigation icon finishes the activity.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Simple class name, used in onStop as the key for cancelling this screen's requests.
     */
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionChecker = new PermissionChecker(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIllegalTokenResponse(LoginEvent event) {
        // The login screen is excluded so the event doesn't make it open another copy of itself.
        if (!(this instanceof LoginActivity)) {
            ToastUtils.showShort(R.string.illegal_token);

            AccountManager.clearUser();
            AccountManager.clearRegStep();

            EventBus.getDefault().post(new LogoutEvent());

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("p_reg_pro", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the register call in onResume so each resume registers exactly once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        NetworkManager.cancelRequests(getPageName());
    }
}
