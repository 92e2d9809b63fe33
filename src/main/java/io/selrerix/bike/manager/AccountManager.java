/*
 * Holds the signed-in account's state in static fields backed by a preferences store. Most entries
 * are keyed by a base name plus the current uid, so each user's data is kept apart. Registration
 * progress is a bit mask of login, deposit and ID-verify steps, stored as a string under reg_step.
 * checkRegistrationSteps walks these steps in order and opens the first missing screen. The fetch
 * methods call the server through NetworkManager, save what comes back, and announce completion on
 * the default EventBus. saveUid should run before the per-user saves, since their keys read
 * getUid.
 */
package io.selrerix.bike.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;

import io.selrerix.bike.R;
import io.selrerix.bike.base.Constants;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.bean.BalanceBean;
import io.selrerix.bike.bean.LuckyMoneyBean;
import io.selrerix.bike.bean.RideBLESessionBean;
import io.selrerix.bike.bean.RidingTrackStat;
import io.selrerix.bike.bean.UserInfoBean;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.event.BalanceEvent;
import io.selrerix.bike.event.ExtraInfoEvent;
import io.selrerix.bike.event.LuckyMoneyUpdatedEvent;
import io.selrerix.bike.ui.LoginActivity;
import io.selrerix.bike.ui.RegisterDepositActivity;
import io.selrerix.bike.ui.RegisterIDCardVerifyActivity;
import io.selrerix.bike.utils.JsonUtils;
import io.selrerix.bike.utils.SharedPreferencesHelper;
import io.selrerix.bike.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Preferences store named shared_bike holding uid, token and the per-user objects. reg_step is
     * kept apart through SpUtils.
     */
    private static SharedPreferencesHelper sharedPrefs = SharedPreferencesHelper.get(MyApplication.getInstance(), "shared_bike");

    private static String userKeyName = "userKey";
    private static String tokenKey = "token";
    private static String uidKey = "uid";
    private static String balanceKey = "balance";
    private static String lastTripKey = "lastTrip";
    private static String rideSessionKey;
    private static String ridingStatKey = "ridingStat";
    private static String extraInfoKey = "extraInfo";
    private static String inviteCodeKey = "inviteCode";

    private static BalanceBean balance; // 余额

    private static UserRideHistoryBean.History lastTrip; // 最后一次骑行数据

    /**
     * Cached extra account info, loaded by refresh and replaced by saveExtraInfo.
     */
    private static AccountExtraInfo extraInfo;

    /**
     * Unread lucky money found by fetchLuckyMoney, held until takeLuckyMoney hands it out once.
     */
    private static LuckyMoneyBean.LuckyMoneyItem luckyMoney;

    /**
     * The step bits combine with OR. 7 means logged in, deposit paid and ID verified; 6 lacks only
     * the ID check; 4 is logged in with neither of the other steps.
     */
    private static int STEP_LOGIN = 0x04; // 0b00000100
    private static int STEP_DEPOSIT = 0x02; // 0b00000010
    private static int STEP_ID_VERIFY = 0x01; // 0b00000001

    /**
     * Sets the deposit bit without touching the others, so 4 becomes 6. Repeated calls leave the
     * value unchanged.
     */
    public static void markDepositDone() {
        saveRegStep(getRegStep() | STEP_DEPOSIT);
    }

    /**
     * Sets the ID bit, so 6 becomes 7, which makes isFullyRegistered true.
     */
    public static void markIdVerified() {
        saveRegStep(getRegStep() | STEP_ID_VERIFY);
    }

    /**
     * Does nothing while logged out. Otherwise the cached copies load first, so getBalance and
     * getExtraInfo have values before the requests answer.
     */
    public static void refresh() {
        if (isLoggedIn()) {
            balance = (BalanceBean) sharedPrefs.getAsObject(balanceKey + getUid());
            extraInfo = (AccountExtraInfo) sharedPrefs.getAsObject(extraInfoKey + getUid());

            // Both requests are asynchronous. Their results later overwrite these fields and post
            // BalanceEvent and ExtraInfoEvent.
            fetchBalance();
            fetchExtraInfo();
            LogUploadManager.configureLogging();
        }
    }

    /**
     * Stored as a decimal string, which getRegStep parses back to an int.
     */
    public static void saveRegStep(int step) {
        SpUtils.putString(MyApplication.getInstance(), "reg_step", String.valueOf(step));
    }

    /**
     * Requests a single ride-history record and caches the first entry as the last trip. callback
     * may be null; every use of it checks for null first.
     */
    public static void fetchLastRide(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("start", "1");
        params.put("limit", "1");

        NetworkManager.getObject("https://api.example:8090/user_history_ride", params, UserRideHistoryBean.class, new DefaultCallback<UserRideHistoryBean>() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(int code, String error) {
                // Every failure is reported as ERROR_SERVER, whatever the original code, and comes
                // after an extra onFinish call.
                if (callback != null) {
                    callback.onFinish();
                    callback.onError(NetworkManager.ERROR_SERVER, error);
                }
            }

            @Override
            public void onResult(UserRideHistoryBean response) {
                // An empty or missing history saves nothing and makes no success call.
                if (response.getHistory() != null && response.getHistory().size() > 0) {
                    saveLastTrip(response.getHistory().get(0));

                    if (callback != null) callback.onSuccess("");
                }
            }
        });
    }

    /**
     * callback must not be null. If the reply cannot be parsed or has no code field, the
     * JSONException is logged and the callback gets no call.
     */
    public static void fetchInviteCode(final DefaultCallback callback) {
        NetworkManager.getString("https://api.example:4145/invite_code", new HashMap(), new DefaultCallback() {
            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onSuccess(String result) {
                // The code is cached under the current user's key before the callback receives it,
                // so getInviteCode already returns it inside the callback.
                super.onSuccess(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");

                    saveInviteCode(code);
                    callback.onSuccess(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveExtraInfo(AccountExtraInfo info) {
        // The server's verify status replaces the deposit and ID bits; the login bit already
        // stored is kept, e.g. a status of 3 for a logged-in user is stored as 7.
        int step = info.getVerify_status() | (getRegStep() & STEP_LOGIN);
        // Writes only when the value changes, so repeated refreshes with the same status leave
        // reg_step alone.
        if (getRegStep() != step) {
            saveRegStep(step);
        }

        extraInfo = info;
        // The cached field and the stored copy are updated together, keyed by the current uid.
        sharedPrefs.put(extraInfoKey + getUid(), info);
    }

    /**
     * Stored as JSON text and read back by getRidingStat. If JsonParseException is thrown, it is
     * logged and nothing is written.
     */
    public static void saveRidingStat(RidingTrackStat stat) {
        try {
            sharedPrefs.put(ridingStatKey + getUid(), JsonUtils.toJson(stat));
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    public static void saveUserInfo(UserInfoBean user) {
        sharedPrefs.put(userKeyName + getUid(), user);
    }

    public static void saveInviteCode(String code) {
        sharedPrefs.put(inviteCodeKey + getUid(), code);
    }

    /**
     * When no account is present, opens the login screen sliding in from the bottom and returns
     * false. Otherwise returns true without starting anything.
     */
    public static boolean checkLoggedIn(Activity activity) {
        boolean result = true;
        if (!isLoggedIn()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay);

            result = false;
        }

        return  result;
    }

    /**
     * Hands out the pending lucky money once. A second call returns null until fetchLuckyMoney
     * finds another unread item.
     */
    public static LuckyMoneyBean.LuckyMoneyItem takeLuckyMoney() {
        LuckyMoneyBean.LuckyMoneyItem temp = luckyMoney;
        luckyMoney = null;

        return temp;
    }

    /**
     * Updates the cached field and the per-user stored copy together, so reads after a restart
     * match the latest fetch.
     */
    private static void saveBalance(BalanceBean b) {
        balance = b;
        sharedPrefs.put(balanceKey + getUid(), b);
    }

    private static void saveLastTrip(UserRideHistoryBean.History history) {
        lastTrip = history;
        sharedPrefs.put(lastTripKey + getUid(), lastTrip);
    }

    /**
     * Kept under a fixed key, not a per-user one, because the other keys are built from this
     * value.
     */
    public static void saveUid(String uid) {
        sharedPrefs.put(uidKey, uid);
    }

    /**
     * Checks the steps in a fixed order: login, then deposit, then ID. A step of 2 (deposit bit
     * only) still opens login. Returns true only when all three bits are set, i.e. 7.
     */
    public static boolean checkRegistrationSteps(Activity activity) {
        int step = getRegStep();

        boolean isRegistered = false;

        if ((step & STEP_LOGIN) == 0) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay);
        } else if ((step & STEP_DEPOSIT) == 0) {
            Intent intent = new Intent(activity, RegisterDepositActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay);
        } else if ((step & STEP_ID_VERIFY) == 0) {
            Intent intent = new Intent(activity, RegisterIDCardVerifyActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay);
        } else {
            isRegistered = true;
        }

        return isRegistered;
    }

    public static BalanceBean getBalance() {
        return balance;
    }

    /**
     * Like uid, the token uses a fixed key shared across users.
     */
    public static void saveToken(String token) {
        sharedPrefs.put(tokenKey, token);
    }

    public static AccountExtraInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * Looks only at the newest item and keeps it only when unread, i.e. read is 0. The update
     * event is posted on both error and success, so listeners hear of every finished request.
     */
    public static void fetchLuckyMoney(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(1));

        NetworkManager.getObject("https://api.example:4145/lucky_money", params, LuckyMoneyBean.class, new DefaultCallback<LuckyMoneyBean>() {
            @Override
            public void onError(int code, String error) {
                EventBus.getDefault().post(new LuckyMoneyUpdatedEvent());
            }

            @Override
            public void onResult(LuckyMoneyBean response) {
                super.onResult(response);
                // A missing, empty or already-read result leaves any earlier pending item in
                // place.
                if (response.getData() != null && response.getData().size() > 0
                        && response.getData().get(0).getRead() == 0) {
                    luckyMoney = response.getData().get(0);
                }

                EventBus.getDefault().post(new LuckyMoneyUpdatedEvent());
            }
        });
    }

    public static UserRideHistoryBean.History getLastTrip() {
        // Read from the stored copy when nothing is cached, e.g. after clearLastTrip.
        if (lastTrip == null) {
            lastTrip = (UserRideHistoryBean.History) sharedPrefs.getAsObject(lastTripKey + getUid());
        }

        return lastTrip;
    }

    /**
     * Returns null when fromJson throws JsonParseException; the error is logged.
     */
    public static RidingTrackStat getRidingStat() {
        RidingTrackStat stat = null;
        try {
            stat = (RidingTrackStat) JsonUtils.fromJson(sharedPrefs.getAsString(ridingStatKey + getUid()), RidingTrackStat.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return stat;
    }

    public static void clearRidingStat() {
        sharedPrefs.remove(ridingStatKey + getUid());
    }

    /**
     * Clears the cached field as well as the stored copy, so getLastTrip cannot serve the old trip
     * from memory.
     */
    public static void clearLastTrip() {
        lastTrip = null;
        sharedPrefs.remove(lastTripKey + getUid());
    }

    /**
     * An empty value reads back as 0 through getRegStep, meaning no steps are done.
     */
    public static void clearRegStep() {
        SpUtils.putString(MyApplication.getInstance(), "reg_step", "");
    }

    public static String getInviteCode() {
        return sharedPrefs.getAsString(inviteCodeKey + getUid());
    }

    /**
     * Missing or empty values count as 0. A non-numeric stored value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getRegStep() {
        String step = SpUtils.getString(MyApplication.getInstance(), "reg_step", "0");
        step = TextUtils.isEmpty(step) ? "0" : step;
        return Integer.valueOf(step);
    }

    /**
     * clearLastTrip runs before uid is removed because its key is built from getUid. Other
     * per-user entries stay stored under their uid keys.
     */
    public static void clearUser() {
        clearLastTrip();

        sharedPrefs.remove(uidKey);
        sharedPrefs.remove(tokenKey);
    }


    public static String getUid() {
        return sharedPrefs.getAsString(uidKey);
    }

    public static String getToken() {
        return sharedPrefs.getAsString(tokenKey);
    }

    /**
     * 读取缓存的骑行蓝牙session
     */
    public static RideBLESessionBean getRideBleSession() {
        return (RideBLESessionBean) sharedPrefs.getAsObject(rideSessionKey + getUid());
    }

    /**
     * Sends no request while logged out, so no BalanceEvent is posted in that case.
     */
    public static void fetchBalance() {
        if (isLoggedIn()) {
            NetworkManager.getObject("https://api.example:4145/balance", new HashMap<String, String>(), BalanceBean.class, new DefaultCallback<BalanceBean>() {
                @Override
                public void onError(int code, String error) {
                    EventBus.getDefault().post(new BalanceEvent(false));
                }

                @Override
                public void onResult(BalanceBean b) {
                    saveBalance(b);
                    EventBus.getDefault().post(new BalanceEvent(true));
                }
            });
        }
    }

    public static void fetchExtraInfo() {
        // Unlike fetchBalance, this method does not check login itself; refresh calls it only when
        // logged in.
        NetworkManager.getObject("https://api.example:4145/extra_account_info", null, AccountExtraInfo.class, new DefaultCallback<AccountExtraInfo>() {
            @Override
            public void onError(int code, String error) {
                EventBus.getDefault().post(new ExtraInfoEvent(false));
            }

            @Override
            public void onResult(AccountExtraInfo info) {
                saveExtraInfo(info);
                EventBus.getDefault().post(new ExtraInfoEvent(true));
            }
        });
    }

    /**
     * The account counts as logged in when either the token or the uid is non-empty.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken()) || !TextUtils.isEmpty(getUid());
    }

    /**
     * The token is percent-encoded with Uri.encode before being appended as the token parameter.
     */
    public static String getCreditUrl() {
        return String.format("%s&token=%s", "https://web.example/wechat_app#/credit/?isWebview=true", Uri.encode(getToken()));
    }

    public static String getMessageUrl() {
        return String.format("%s&token=%s", "https://web.example/wechat_app#/message/?isWebview=true", Uri.encode(getToken()));
    }

    public static String getRedPacketUrl() {
        return String.format("%s&token=%s", "https://web.example/wechat_app#/redpacket/?isWebview=true", Uri.encode(getToken()));
    }

    public static String getShareTitle() {
        return Constants.UrlConstants.termsUrl;
    }

    public static String getShareContent() {
        return Constants.UrlConstants.aboutUrl;
    }

    /**
     * Reads only the deposit bit, so it is true for steps 2, 3, 6 and 7.
     */
    public static boolean hasDeposit() {
        return (getRegStep() & STEP_DEPOSIT) != 0;
    }

    public static boolean hasIdVerified() {
        return (getRegStep() & STEP_ID_VERIFY) != 0;
    }

    /**
     * Ignores the login bit, so a step of 3 counts as fully registered.
     */
    public static boolean isFullyRegistered() {
        return (hasDeposit() && hasIdVerified());
    }
}
