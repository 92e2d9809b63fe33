package io.selrerix.bike.bean;

import android.content.Intent;

/**
 * Each setter returns this so calls can be chained. The separator starts hidden and titleRes
 * starts at 0.
 */
public class LaunchConfig {
    private Intent intent;
    private int titleRes;
    private boolean separatorVisible = false;

    public Intent getIntent() {
        return intent;
    }

    public LaunchConfig setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public LaunchConfig setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public LaunchConfig setSeparatorVisible(boolean separatorVisible) {
        this.separatorVisible = separatorVisible;
        return this;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSeparatorVisible() {
        return separatorVisible;
    }
}
