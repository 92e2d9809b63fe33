/*
 * Turns a Button into a countdown control. startCountDown disables it and runs a timer that
 * rewrites its text on each tick. When the timer ends, or when resetCountDown is called, the
 * button is re-enabled with its default text. The constructor prepares the first timer, so
 * startCountDown can be called right away.
 */
package io.selrerix.bike.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownButton {

	public interface OnFinishListener {
		void onFinish();
	}

	private Button button;
	
	private String defaultText;
	
	private int totalSeconds;
	
	private int intervalSeconds;
	
	private CountDownTimer timer;
	
	/**
	 * Called only when the timer finishes on its own, not on reset.
	 */
	private OnFinishListener listener;

    public CountDownButton(Button button, String defaultText,
                           int totalSeconds, int intervalSeconds) {
		
		this.button = button;
		this.defaultText = defaultText;
		this.totalSeconds = totalSeconds;
		this.intervalSeconds = intervalSeconds;
		
		resetCountDown();
	}
	
	public void startCountDown() {
		button.setEnabled(false);
		timer.start();
	}
	
	public void resetCountDown() {
		button.setEnabled(true);
		button.setText(defaultText);
		
		// Cancelling the old timer before replacing it stops a running countdown from writing to
		// the button after reset.
		if(null != timer) {
			timer.cancel();
		}
		
		// The tick interval is shortened by 10 ms. With 60 and 1, the timer runs for 60000 ms and
		// ticks every 990 ms.
		timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000 - 10) {
				
			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultText);
				
				if(null != listener) {
					listener.onFinish();
				}
			}
				
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 15 ms before integer division lifts values that fall just short of a
				// whole second: 59985 ms left shows 60 and 58990 shows 59.
				button.setText((millisUntilFinished + 15) / 1000 + "秒");
			}
		};
	}
}
