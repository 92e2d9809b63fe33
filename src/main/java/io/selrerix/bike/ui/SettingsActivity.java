/*
 * Shows the settings screen: a list of menu entries that can each open another screen, a logout
 * button guarded by a confirmation dialog, and the app name with its version. onCreate sets the
 * layout and toolbar, binds the views, then lets initViews wire the list, the dialog and the
 * button. onDestroy unbinds the views.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.SettingItemAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.bean.LaunchConfig;
import io.selrerix.bike.event.LogoutEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.utils.AboutMenuProvider;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.LoadingDialog;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {

    @Bind(R.id.settings_listview)
    ListView lvSettings;
    @Bind(R.id.logout_button)
    Button btnLogout;
    @Bind(R.id.tv_appVersionName)
    TextView tvAppVersionName;
    /**
     * Built once in initViews and reused for every logout tap; both of its buttons dismiss it
     * first.
     */
    private MaterialDialog logoutDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();
        // Binding has to come before initViews, which uses all three bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        final SettingItemAdapter adapter = new SettingItemAdapter(getApplicationContext());
        final List<LaunchConfig> menuItems = AboutMenuProvider.getInstance().getMenuItems(getApplicationContext());
        adapter.setItems(menuItems);
        lvSettings.setAdapter(adapter);
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are read from menuItems, the same list given to the adapter, so list
                // positions match it one to one. An entry whose intent is null does nothing when
                // tapped.
                LaunchConfig config = menuItems.get(position);
                Intent intent = config.getIntent();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        setToolbarTitle(getString(R.string.settings));

        logoutDialog = new MaterialDialog(this)
                .setMessage(getString(R.string.settings_exit_hint))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(getString(R.string.global_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.global_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout runs in this order: clear the stored user, then the registration
                        // step, then post LogoutEvent so subscribers can react, and only then
                        // close this screen.
                        logoutDialog.dismiss();
                        LoadingDialog.show(SettingsActivity.this, getString(R.string.logout_hint), false);
                        AccountManager.clearUser();
                        AccountManager.clearRegStep();
                        EventBus.getDefault().post(new LogoutEvent());
                        LoadingDialog.dismiss();
                        finish();
                    }
                });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the confirmation dialog; logging out happens in the
                // dialog's positive button.
                logoutDialog.show();
            }
        });

        // The text is the app name and the version name joined by one space, as "%s %s" builds it.
        tvAppVersionName.setText(String.format("%s %s", getString(R.string.app_name), AppUtils.getVersionName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
