/*
 * Sends HTTP requests through a shared Volley queue and maps each outcome onto callback calls; it
 * also loads images, checks connectivity and sets up OkHttpUtils. init must run first, as it
 * creates the request queue and the image loader the other methods use. The four JSON request
 * methods attach the X-AUTH-TOKEN header, use a 30-second timeout with no retry, and when a
 * callback is given call onFinish before onSuccess, onResult or onError. On errors, no HTTP reply
 * gives ERROR_NETWORK, a 401 with body status 5 posts a LoginEvent instead of onError, and other
 * replies yield a code and message read from the body.
 */
package io.selrerix.bike.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zhy.http.okhttp.OkHttpUtils;

import io.selrerix.bike.R;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.event.LoginEvent;
import io.selrerix.bike.utils.BitmapCache;
import io.selrerix.bike.utils.JsonUtils;
import io.selrerix.bike.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    /**
     * Created by init and null before it; every JSON request, loadImage and cancelRequests go
     * through this one queue.
     */
    private static RequestQueue requestQueue;
    /**
     * Backed by a second queue created in init and a BitmapCache; only loadNetworkImage uses it.
     */
    private static ImageLoader imageLoader;

    /*网络请求之后的回调状态：成功*/
    public static int STATUS_SUCCESS = 0;
    public static int STATUS_SERVER_ERROR = 3;
    /*网络请求之后的回调状态：令牌不可用*/
    public static int STATUS_UNAUTHORIZED = 5;

    /*本地错误码：解析错误*/
    public static int ERROR_PARSE = 100;
    /*本地错误码：访问服务器错误*/
    public static int ERROR_SERVER = 101;
    /*本地错误码：网络连接错误*/
    public static int ERROR_NETWORK = 102;

    /**
     * 网络请求：一般赋值为默认的超时时间
     */
    private static int TIMEOUT_MS = 30000;

    /**
     * 读取：一般赋值为默认的超时时间
     */
    private static int READ_TIMEOUT_MS = 30 * 1000;


    /**
     * @param url      目标网址
     * @param options  拼接在url上的参数键值对
     * @param callback 渲染器
     */
    public static <T> Request getString(final String url, Map<String, String> options, final DefaultCallback<T> callback) {
        // The header map is filled once, so the token current when the request is built is sent
        // even if it changes before the queue dispatches it; getHeaders returns this same map.
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-AUTH-TOKEN", AccountManager.getToken());
        StringRequest request = new StringRequest(Request.Method.GET, buildUrl(url, options), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("NetworkManager", String.format("%s => onResponse response = %s", url, response));
                // A null callback still sends the request; the reply is only logged.
                if (callback == null) {
                    return;
                }
                // onFinish precedes onSuccess or onError on every path that reaches the callback,
                // so callers can clear loading state there.
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    // For example {"status":0} calls onSuccess with the raw text and {"status":2}
                    // calls onError(2, ""); a body without status throws at getInt in the else
                    // branch and, like non-JSON text, ends as ERROR_PARSE.
                    if (json.has("status") && json.getInt("status") == STATUS_SUCCESS) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(json.getInt("status"), "");
                    }
                } catch (JSONException e) {
                    // The stack trace is printed, and the exception text becomes the error
                    // message.
                    e.printStackTrace();
                    callback.onError(ERROR_PARSE, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse can be null here, so the log prints "null" instead of a status
                // code.
                Logger.debug("NetworkManager", String.format("%s => onErrorResponse response = %s", url, (error.networkResponse == null ? "null" : error.networkResponse.statusCode)));

                if (callback == null) {
                    return;
                }
                callback.onFinish();

                // Volley leaves networkResponse null when no HTTP reply arrived, such as on a
                // timeout or failed connection; the hint then depends on whether the device
                // reports a connected network.
                if (error.networkResponse == null) {
                    if (!isNetworkAvailable(MyApplication.getInstance())) {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_unconnect_hint));
                    } else {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_connect_error_hint));
                    }

                    return;
                }

                // networkResponse is non-null by this point, as handleUnauthorized requires. When
                // it returns true no onError follows, although onFinish has already run.
                if (handleUnauthorized(error)) {
                    return;
                }
                // The body is decoded with the platform default charset; if it is not JSON, the
                // generic hint stays as the message.
                String jsonString = new String(error.networkResponse.data);
                String errorMessage = MyApplication.getInstance().getString(R.string.network_error_hint);

                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.has("error")) {
                        errorMessage = json.getString("error");
                    }
                    // err_desc is read after error and overwrites it, so
                    // {"error":"a","err_desc":"b"} reports "b".
                    if (json.has("err_desc")) {
                        errorMessage = json.getString("err_desc");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The code passed on is the HTTP status, such as 404, not a status from the body.
                callback.onError(error.networkResponse.statusCode, errorMessage);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON even though a GET here carries no body.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // Every request gets TIMEOUT_MS per attempt and no retries.
        applyRetryPolicy(request);
        requestQueue.add(request);

        // The caller can keep the returned request to cancel it.
        return request;
    }

    /**
     * @param url        目标网址
     * @param options    拼接在url上的参数键值对
     * @param clazz      响应内容：对象的类型
     * @param callback   渲染器
     * @param <T> 强制获取响应内容的类型
     */
    public static <T> Request getObject(final String url, Map<String, String> options,
                                        final Class clazz, final DefaultCallback<T> callback) {
        // Same flow as getString, but success parses the whole body into clazz and delivers it
        // through onResult. Error bodies are checked only for "error".
        final Map<String, String> headers = new HashMap<>();
        // As in getString, the token is fixed when the request is built.
        headers.put("X-AUTH-TOKEN", AccountManager.getToken());
        StringRequest request = new StringRequest(Request.Method.GET, buildUrl(url, options), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("NetworkManager", String.format("%s => onResponse response = %s", url, response));
                if (callback == null) {
                    return;
                }
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == STATUS_SUCCESS) {
                        // The cast to T is unchecked, so clazz must build an instance of the
                        // callback's T; a mismatch shows up only where the callback uses the
                        // value. JsonUtils receives the whole object, status included.
                        callback.onResult((T) JsonUtils.fromJson(json, clazz));
                    } else {
                        // A non-zero status reaches onError unchanged, as in getString and unlike
                        // the POST methods.
                        callback.onError(json.getInt("status"), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(ERROR_PARSE, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("NetworkManager", String.format("%s => onErrorResponse response = %s", url, (error.networkResponse == null ? "null" : error.networkResponse.statusCode)));

                if (callback == null) {
                    return;
                }
                callback.onFinish();

                if (error.networkResponse == null) {
                    if (!isNetworkAvailable(MyApplication.getInstance())) {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_unconnect_hint));
                    } else {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_connect_error_hint));
                    }

                    return;
                }

                if (handleUnauthorized(error)) {
                    return;
                }

                String jsonString = new String(error.networkResponse.data);
                String errorMessage = MyApplication.getInstance().getString(R.string.network_error_hint);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.has("error")) {
                        errorMessage = json.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in getString, the code is the HTTP status.
                callback.onError(error.networkResponse.statusCode, errorMessage);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            // Decodes the body as UTF-8 instead of the charset named in the response headers,
            // which StringRequest uses by default; the default-charset fallback runs only if UTF-8
            // is unsupported.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }

                // Parsing the cache headers keeps Volley's normal caching for this request.
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        applyRetryPolicy(request);
        requestQueue.add(request);

        return request;
    }

    /**
     * Sends postArgs as the JSON body. A reply with status 0 goes to onSuccess as raw text; other
     * outcomes follow the shared error path, with the differences noted below.
     */
    public static Request postJson(final String url, final JSONObject postArgs, final ResponseCallback callback) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-AUTH-TOKEN", AccountManager.getToken());
        // url is sent as given; unlike the GET methods, no options are appended.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("NetworkManager", String.format("%s => onResponse response = %s", url, response));
                if (callback == null) {
                    return;
                }
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == STATUS_SUCCESS) {
                        callback.onSuccess(response);
                    } else {
                        // A non-zero status is reported as ERROR_SERVER with an empty message, and
                        // the server's status is not passed on; a body without status also lands
                        // here, since this branch calls no getInt.
                        callback.onError(ERROR_SERVER, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(ERROR_PARSE, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("NetworkManager", String.format("%s => onErrorResponse response = %s", url, (error.networkResponse == null ? "null" : error.networkResponse.statusCode)));
                if (callback == null) {
                    return;
                }
                callback.onFinish();

                if (error.networkResponse == null) {
                    if (!isNetworkAvailable(MyApplication.getInstance())) {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_unconnect_hint));
                    } else {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_connect_error_hint));
                    }

                    return;
                }

                if (handleUnauthorized(error)) {
                    return;
                }

                // Error bodies here are read for desc, not error or err_desc.
                String jsonString = new String(error.networkResponse.data);
                String errorMessage = MyApplication.getInstance().getString(R.string.network_error_hint);
                // The code starts as the HTTP status and is replaced by the body's status when the
                // body has one.
                int errorCode = error.networkResponse.statusCode;
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // desc is read before status, so {"desc":"x"} with HTTP 500 reports 500 and
                    // "x" (getInt throws after the message is set), while {"desc":"x","status":7}
                    // reports 7 and "x".
                    if (json.has("desc")) {
                        errorMessage = json.getString("desc");
                    }
                    errorCode = json.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(errorCode, errorMessage);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public byte[] getBody() {
                // getBody runs when the request is sent, serializing postArgs at that moment with
                // the platform default charset; postArgs must not be null.
                return postArgs.toString().getBytes();
            }
        };

        // Like the GET methods, a timed-out POST is not resent.
        applyRetryPolicy(request);
        requestQueue.add(request);

        return request;
    }

    /**
     * Sends postArgs like postJson but handles the reply like getObject: status 0 gives onResult
     * with the parsed clazz, a non-zero status gives ERROR_SERVER, and error bodies yield a
     * message only from "error", with the HTTP status as the code.
     */
    public static <T> Request postJsonObject(final String url, final JSONObject postArgs, final Class clazz, final DefaultCallback<T> callback) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-AUTH-TOKEN", AccountManager.getToken());
        // The reply is decoded by StringRequest's default charset handling, not getObject's UTF-8
        // override.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("NetworkManager", String.format("%s => onResponse response = %s", url, response));
                if (callback == null) {
                    return;
                }
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getInt("status") == STATUS_SUCCESS) {
                        callback.onResult((T) JsonUtils.fromJson(json, clazz));
                    } else {
                        // A missing status also lands here because this branch calls no getInt;
                        // only non-JSON text gives ERROR_PARSE.
                        callback.onError(ERROR_SERVER, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(ERROR_PARSE, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("NetworkManager", String.format("%s => onErrorResponse response = %s", url, (error.networkResponse == null ? "null" : error.networkResponse.statusCode)));
                if (callback == null) {
                    return;
                }
                callback.onFinish();

                if (error.networkResponse == null) {
                    if (!isNetworkAvailable(MyApplication.getInstance())) {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_unconnect_hint));
                    } else {
                        callback.onError(ERROR_NETWORK, MyApplication.getInstance().getString(R.string.network_connect_error_hint));
                    }

                    return;
                }

                if (handleUnauthorized(error)) {
                    return;
                }

                String jsonString = new String(error.networkResponse.data);
                String errorMessage = MyApplication.getInstance().getString(R.string.network_error_hint);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.has("error")) {
                        errorMessage = json.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike postJson, the code is the HTTP status and desc is ignored.
                callback.onError(error.networkResponse.statusCode, errorMessage);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public byte[] getBody() {
                return postArgs.toString().getBytes();
            }
        };

        applyRetryPolicy(request);
        requestQueue.add(request);

        return request;
    }

    /**
     * Example: url "u" with {a=1, b=2} gives "u?a=1&b=2". Pair order follows the map's key
     * iteration, and keys and values are URL-encoded. Null options return url unchanged; an
     * empty map gives "u?".
     */
    private static String buildUrl(String url, Map<String, String> options) {
        String result = url;
        if (options != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            builder.append("?");

            Set<String> keys = options.keySet();
            // Counting pairs avoids a trailing &: with {a=1} the first pass makes i equal the size
            // and breaks before the separator, giving "u?a=1".
            int i = 0;
            for (String key : keys) {
                builder.append(Uri.encode(key));
                builder.append("=");
                builder.append(Uri.encode(options.get(key)));

                i++;
                if (i == keys.size()) {
                    break;
                }

                builder.append("&");
            }
            result = builder.toString();
        }

        return result;
    }

    /**
     * 初始化网络请求库
     * @param context 上下文
     */
    public static void init(Context context) {
        // OkHttpUtils gets its client here, the client that LogUploadManager's upload posts
        // through.
        initOkHttp();

        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    urlConnection.setSSLSocketFactory(createSslSocketFactory());
                    urlConnection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return urlConnection;
            }
        };

        // Volley.newRequestQueue creates and starts the queue with the library's default network
        // stack; requests made before init find requestQueue null.
        requestQueue = Volley.newRequestQueue(context);

        BitmapCache mBitmapCache = new BitmapCache();
        // A separate queue serves the image loader, so cancelRequests on requestQueue does not
        // stop NetworkImageView loads.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), mBitmapCache);
    }

    /**
     * Fetches url into imageView via requestQueue. A max width and height of 0 make Volley decode
     * at full size, RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and any
     * failure shows the default avatar. No retry policy is applied here, so Volley's default
     * policy holds.
     */
    public static void loadImage(final ImageView imageView, final String url) {
        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Volley delivers responses on the main thread, so the view can be set
                        // directly.
                        imageView.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The fallback is a local drawable, so a failed load replaces whatever the
                        // view showed before.
                        imageView.setImageResource(R.drawable.avatar_default_login);
                    }
                });

        requestQueue.add(request);
    }

    /**
     * 重试策略
     * @param request 请求
     */
    private static void applyRetryPolicy(Request request) {
        // -1 => 不重试
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The default image shows while loading or when url is empty, and the error image replaces it
     * when loading fails. init must have created imageLoader first.
     */
    public static void loadNetworkImage(NetworkImageView target, String url) {
        target.setDefaultImageResId(R.drawable.avatar_default_login);
        target.setErrorImageResId(R.drawable.avatar_default_unlogin);
        target.setImageUrl(url, imageLoader);
    }

    /**
     * 根据指定的标签取消对应的请求
     * @param tag 标签
     */
    public static void cancelRequests(String tag) {
        // Volley cancels every request in requestQueue whose tag equals this one; a canceled
        // request delivers no callback, so its onFinish never runs.
        requestQueue.cancelAll(tag);
    }


    /**
     * Wraps the first trust manager: checks the validity of the leaf certificate
     * and then delegates the chain check to the original trust manager.
     */
    private static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Assumes the first manager is an X509TrustManager; any other entries are dropped from the
        // result.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                        try {
                            if (chain != null && chain.length > 0) {
                                // Check validation of the remote cert.
                                chain[0].checkValidity();
                            }
                            originalTrustManager.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                        try {
                            // Only chain[0]'s dates are checked; an expired or not-yet-valid leaf
                            // throws before the wrapped manager sees the chain, and a null or
                            // empty chain goes straight to it.
                            if (chain != null && chain.length > 0) {
                                // Check validation of the remote cert.
                                chain[0].checkValidity();
                            }
                            originalTrustManager.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            // Rethrowing keeps the check failing after the warning is logged.
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Accepted issuers come unchanged from the wrapped manager.
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }


    /**
     * 判断网络连接是否可用
     *
     * @return true 有效，false 无效
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a network that exists but is still connecting also reads false.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }


    /**
     * 处理未授权
     * @return 是否处理了该错误：{@code true} 已经处理{@code false} 未处理
     */
    private static boolean handleUnauthorized(VolleyError error) {
        // networkResponse must be non-null, and every caller checks it first. The body is parsed
        // again here, separately from the caller's own parse.
        String jsonString = new String(error.networkResponse.data);
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("status")) {
                int status = json.getInt("status");
                // Both must match: a 401 with {"status":3}, or a 403 with {"status":5}, returns
                // false and gets the normal error message.
                if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        && status == STATUS_UNAUTHORIZED) {
                    // Subscribers to LoginEvent take over from onError for this case.
                    EventBus.getDefault().post(new LoginEvent());
                    return true;
                }
            }
        } catch (JSONException e) {
            // A non-JSON body means the error is not handled here.
            e.printStackTrace();
        }

        return false;
    }


    private static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    private static SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory.getInstance("X.509");

        // Creating an empty KeyStore
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);

        // Creating a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        trustManagers = wrapTrustManagers(trustManagers);

        // Creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);

        // Return a SocketFactory from our SSLContext
        return sslContext.getSocketFactory();
    }

    /**
     * The connect timeout reuses TIMEOUT_MS and the read timeout uses READ_TIMEOUT_MS, both 30
     * seconds; other settings keep OkHttp defaults.
     */
    private static void initOkHttp() {
        //得到OkHttpClient对象
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)//设置连接超时时间
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)//设置读取的超时时间
                .build();

        OkHttpUtils.initClient(client);
    }
}
