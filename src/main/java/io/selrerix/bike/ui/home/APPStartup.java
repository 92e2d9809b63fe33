/*
 * Shows the start-up layout without a title bar and fades it from 30% to full opacity over 1280
 * ms, then opens MainActivity and finishes itself. If it was not started as the root of its task,
 * it finishes as soon as onCreate has set up the animation.
 */
package io.selrerix.bike.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import io.selrerix.bike.R;

public class APPStartup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.activity_appstart, null);
        setContentView(view);

        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1280);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(APPStartup.this, MainActivity.class);
                startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack, so Back from
                // MainActivity does not return to it.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (!isTaskRoot()) {
            finish();
        }
    }
}
