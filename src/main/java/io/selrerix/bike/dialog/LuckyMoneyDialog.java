/*
 * Shows a modal popup announcing a lucky-money reward. showLuckyMoney stores the item, builds a
 * new dialog through init, and fills in the amount and a prompt picked by the item's type. The
 * caller then calls show. Tapping the open image starts ViewLuckyMoneyActivity for a result,
 * passing the amount. It also dismisses the popup when setDismissOnOpen(true) was set. The window
 * size and the button position are computed from the screen size, not taken from the layout.
 */
package io.selrerix.bike.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selrerix.bike.R;
import io.selrerix.bike.bean.LuckyMoneyBean;
import io.selrerix.bike.ui.ViewLuckyMoneyActivity;
import io.selrerix.bike.utils.ScreenUtils;

public class LuckyMoneyDialog {

    private Dialog dialog;

    private RelativeLayout rootLayout;

    private TextView amountText;

    private TextView promptText;

    private ImageView openButton;

    private Context context;

    /**
     * Set by showLuckyMoney and read by the click handler at tap time; while it is null, tapping
     * the open image does nothing.
     */
    private LuckyMoneyBean.LuckyMoneyItem luckyMoney;

    /**
     * Read inside the click listener when a tap happens, so it can be set before or after init.
     * When true, the popup is dismissed right after the activity is started.
     */
    private boolean dismissOnOpen = false;

    /**
     * Sizes the popup from the screen size. On a 1080x1920 screen the root becomes 864x1152, the
     * open button a 259 px square, and its top margin 748 px (65% of the root height).
     */
    private void adjustLayout() {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        param.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        param.height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        rootLayout.setLayoutParams(param);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) openButton.getLayoutParams();
        buttonParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8 * 0.3);
        buttonParams.height = (int) (ScreenUtils.getScreenWidth() * 0.8 * 0.3);
        // Only the top margin is set; the left and right margins from the layout are kept, and the
        // bottom margin is forced to 0.
        int top = (int)(ScreenUtils.getScreenHeight() * 0.6 * 0.65);
        buttonParams.setMargins(buttonParams.leftMargin, top, buttonParams.rightMargin, 0);
        openButton.setLayoutParams(buttonParams);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Each call creates a new Dialog and overwrites every view field. Touches outside the popup
     * are ignored, so it closes only through dismiss or a cancel.
     */
    public void init(final Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.popup_webView_dialog_style);
        dialog.getWindow().setWindowAnimations(R.style.anim_menu_bottombar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_lucky_money);

        rootLayout = (RelativeLayout) dialog.findViewById(R.id.rl_outer);

        amountText = (TextView) dialog.findViewById(R.id.tv_lucky_money_amount);
        promptText = (TextView) dialog.findViewById(R.id.tv_lucky_money_prompt);

        openButton = (ImageView) dialog.findViewById(R.id.iv_open_lucky_money);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started only when luckyMoney is set and the context is an
                // Activity, because startActivityForResult needs one. With any other context the
                // tap has no effect. Request code 1 is what the caller's onActivityResult
                // receives.
                Intent intent = new Intent(context, ViewLuckyMoneyActivity.class);
                if (luckyMoney != null) {
                    intent.putExtra("p_amount", luckyMoney.getAmount());
                    if (context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, 1);

                        if (dismissOnOpen) {
                            dismiss();
                        }
                    }
                }
            }
        });

        adjustLayout();
    }

    /**
     * init runs before the listener is attached because init replaces the Dialog. money must not
     * be null, since its amount and type are read directly.
     */
    public void showLuckyMoney(final Context context, LuckyMoneyBean.LuckyMoneyItem money, DialogInterface.OnDismissListener listener) {
        luckyMoney = money;

        init(context);

        dialog.setOnDismissListener(listener);

        // The amount is treated as hundredths, so a stored 1250 is formatted as 12.5.
        amountText.setText(context.getString(R.string.luck_money_amount_format,
                luckyMoney.getAmount()/100f));

        // Unknown types, 0 included, keep the default prompt.
        int promptId = R.string.lucky_money_type_default_prompt;
        switch (money.getType()) {
            case 1:
                promptId = R.string.lucky_money_type_by_ride_prompt;
                break;
            case 2:
                promptId = R.string.lucky_money_type_by_register_prompt;
                break;
            case 3:
                promptId = R.string.lucky_money_type_by_invite_prompt;
                break;
            case 4:
                promptId = R.string.lucky_money_type_by_recv_invite_prompt;
                break;
        }
        promptText.setText(promptId);
    }

    public void setDismissOnOpen(boolean dismissOnOpen) {
        this.dismissOnOpen = dismissOnOpen;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
