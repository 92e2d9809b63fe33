/*
 * Static helpers tied to the running app: reading manifest meta-data (which the app key lookup
 * builds on), hex-encoding bytes, joining arrays, reading the version name, checking for WeChat,
 * and handing a pay callback to the app's WXPayEntryActivity by reflection. The manifest, package
 * and reflection helpers catch and print their failures and then return a default or do nothing.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selrerix.bike.base.DepositPayCallback;
import io.selrerix.bike.base.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtils {

    /**
     * Looks up key in the application's manifest meta-data bundle. It returns defaultValue when
     * the entry is absent or when any Throwable is thrown during lookup, for example when the app
     * declares no meta-data and the bundle is null.
     */
    public static Object getMetaData(Context context, String key, Object defaultValue) {
        Object result = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData.get(key);
                if (obj != null) {
                    result = obj;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getSelrerixAppKey() {
        // The manifest value must be a string, since the result is cast to String.
        return (String) getMetaData(MyApplication.getInstance(), "SELRERIX_APPKEY", "");
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded. Byte -1 masks to 255 and gives "ff";
     * byte 10 gives "a" and is padded to "0a". An empty array yields "".
     */
    public static String bytesToHex(byte[] bytes) {
        String ret = "";
        for (byte b : bytes) {
            int value = b & 0xFF;
            if (Integer.toHexString(value).length() == 1) {
                ret += "0";
            }
            ret += Integer.toHexString(value);
        }
        return  ret;
    }

    /**
     * Appends each element's toString followed by sep, then deletes the final sep, so {1,2,3} with
     * "," becomes "1,2,3". A null or empty array returns null, not "".
     */
    public static <T> String join(T[] array, String sep) {

        if (array == null || array.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (T t : array) {
            sb.append(t).append(sep);
        }
        sb.delete(sb.length() - sep.length(), sb.length());

        return sb.toString();

    }

    /**
     * Finds the entry activity class by name under the app's package and invokes its static
     * setPayCallback(DepositPayCallback) with a null receiver. If the class or the method is
     * absent, the exception is printed and no callback is registered.
     */
    public static void registerPayCallback(DepositPayCallback callback) {
        try {
            final String name = MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity";
            Class activityClz = Class.forName(name);
            Method setPayCallback = activityClz.getMethod("setPayCallback", DepositPayCallback.class);
            setPayCallback.invoke(null, callback);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName() {
        String name = "";
        try {
            PackageManager manager = MyApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    public static boolean isWeChatInstalled(Context context) {
        // Creates an API instance with no app id, used only to ask whether the client is
        // installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled();
    }
}
