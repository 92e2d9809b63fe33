package io.selrerix.bike.bean;

import android.content.Intent;

/**
 * Each setter returns this so calls can be chained. Enabled starts false and requestCode starts at
 * 0.
 */
public class LaunchConfig {
    private Intent intent;
    private int requestCode;
    private boolean enabled = false;

    public Intent getIntent() {
        return intent;
    }

    public LaunchConfig setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LaunchConfig setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public LaunchConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
