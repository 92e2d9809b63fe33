// Stand-in for the Alipay SDK's PayTask: no payment can be made here, so every payment ends unpaid as
// cancelled by the user ("6001"); only a test's own call to setNextResultForTest can make the next one
// end otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String PAID = "9000";
    private static final String CANCELLED = "6001";

    private static String nextResultForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the result status of the next payV2 call (for example "9000", paid). It is
     * used once.
     */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultForTest = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultForTest != null ? nextResultForTest : CANCELLED;
        nextResultForTest = null;
        return status;
    }

    /**
     * Answers with "resultStatus", "memo" and "result"; "result" echoes the order only when paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        if (PAID.equals(status)) {
            result.put("memo", "paid");
            result.put("result", orderInfo);
        } else if (CANCELLED.equals(status)) {
            result.put("memo", "cancelled by the user");
            result.put("result", "");
        } else {
            result.put("memo", "payment not completed");
            result.put("result", "");
        }
        return result;
    }
}
