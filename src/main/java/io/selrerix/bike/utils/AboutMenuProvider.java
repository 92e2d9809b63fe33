/*
 * Builds the list of about-menu entries from a lazily created shared instance. getMenuItems
 * creates one AboutUsItem whose intent opens CommonWebViewActivity with the address from
 * AccountManager.getShareContent and the about-us title, so callers get a single-entry list.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.content.Intent;

import io.selrerix.bike.R;
import io.selrerix.bike.bean.LaunchConfig;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.ui.CommonWebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutMenuProvider {
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    static AboutMenuProvider instance;

    public static AboutMenuProvider getInstance() {
        if (instance == null) {
            instance = new AboutMenuProvider();
        }
        return instance;
    }

    public List<LaunchConfig> getMenuItems(Context context) {
        List<LaunchConfig> items = new ArrayList<>();

        Intent intent = new Intent(context, CommonWebViewActivity.class);
        // The p_url and p_title extras carry the page address and title into the launched
        // activity.
        intent.putExtra("p_url", AccountManager.getShareContent());
        intent.putExtra("p_title", context.getString(R.string.about_us));
        items.add(new AboutUsItem(context).setIntent(intent));

        return items;
    }

    /**
     * Menu entry whose only set-up is the about-us title resource.
     */
    class AboutUsItem extends LaunchConfig {
        public AboutUsItem(Context context) {
            setTitleRes(R.string.about_us);
        }
    }

}
