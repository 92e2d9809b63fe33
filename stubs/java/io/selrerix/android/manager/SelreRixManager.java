// Stand-in for the maker's SelreRix messaging library's SelreRixManager: an MQTT client (Paho) that
// publishes the app's messages and hands the messages of the topics the app reads to the app as
// io.selrerix.android.MESSAGE_RECEIVED_ACTION broadcasts (not the copies of its own messages). The system
// property selrerix.broker, when set, names the broker in place of the one the app gives.
package io.selrerix.android.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SelreRixManager {
    private static final String TAG = "SelreRixManager";
    private static final String MESSAGE_RECEIVED_ACTION = "io.selrerix.android.MESSAGE_RECEIVED_ACTION";
    private static final String[] TOPICS = {",yblc", ",yble"};
    private static final int QOS = 1;
    private static final long RETRY_SECONDS = 5;

    private static final Object lock = new Object();
    private static final List<Object[]> pending = new ArrayList<>();
    /** Own messages on the read topics, whose copy coming back from the broker is not the app's. */
    private static final List<String> echoes = new ArrayList<>();
    private static String brokerUri;
    private static Context appContext;
    private static MqttAsyncClient client;
    private static MqttConnectOptions options;
    private static ScheduledExecutorService retrier;

    public static void setBroker(Context context, String uri) {
        synchronized (lock) {
            brokerUri = uri;
        }
    }

    /**
     * Connects in the background, and keeps trying while the broker cannot be reached. A second
     * call only changes the context that receives the broadcasts.
     */
    public static void start(Context context) {
        synchronized (lock) {
            appContext = context.getApplicationContext();
            if (client != null) {
                return;
            }
            String uri = System.getProperty("selrerix.broker", brokerUri);
            try {
                client = new MqttAsyncClient(uri, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            } catch (MqttException e) {
                Log.e(TAG, "bad broker address " + uri, e);
                return;
            }
            options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            retrier = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    onConnected();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost, reconnecting", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    synchronized (lock) {
                        if (echoes.remove(echoKey(topic, message.getPayload()))) {
                            return;
                        }
                    }
                    broadcast(topic, message.getPayload());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
        connect();
    }

    private static void connect() {
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    Log.w(TAG, "cannot connect to " + client.getServerURI() + ", trying again", e);
                    retryConnect();
                }
            });
        } catch (MqttException e) {
            Log.w(TAG, "cannot connect to " + client.getServerURI() + ", trying again", e);
            retryConnect();
        }
    }

    private static void retryConnect() {
        retrier.schedule(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    connect();
                }
            }
        }, RETRY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Subscribes (the session is clean, so on every connect) and sends what waited for the connection.
     */
    private static void onConnected() {
        try {
            client.subscribe(TOPICS, new int[]{QOS, QOS});
        } catch (MqttException e) {
            Log.e(TAG, "cannot subscribe", e);
        }
        List<Object[]> waiting;
        synchronized (lock) {
            echoes.clear();
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] p : waiting) {
            send((String) p[0], (byte[]) p[1], (IMqttActionListener) p[2]);
        }
    }

    private static String echoKey(String topic, byte[] payload) {
        return topic + " " + Arrays.toString(payload);
    }

    private static void broadcast(String topic, byte[] payload) {
        final Context context;
        synchronized (lock) {
            context = appContext;
        }
        final Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("topic", topic);
        intent.putExtra("message", new String(payload, StandardCharsets.UTF_8));
        intent.putExtra("binary_message", payload);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    public static void publish(Context context, String topic, String message, IMqttActionListener listener) {
        publish(context, topic, message.getBytes(StandardCharsets.UTF_8), listener);
    }

    /**
     * Publishes at QoS 1; before the connection is up, the message waits for it. The listener (may be
     * null) hears the outcome on the main thread.
     */
    public static void publish(Context context, String topic, byte[] payload, IMqttActionListener listener) {
        synchronized (lock) {
            if (client == null || !client.isConnected()) {
                pending.add(new Object[]{topic, payload, listener});
                return;
            }
        }
        send(topic, payload, listener);
    }

    private static void send(String topic, byte[] payload, final IMqttActionListener listener) {
        final String echo = Arrays.asList(TOPICS).contains(topic) ? echoKey(topic, payload) : null;
        if (echo != null) {
            synchronized (lock) {
                echoes.add(echo);
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        IMqttActionListener onMain = new IMqttActionListener() {
            @Override
            public void onSuccess(final IMqttToken token) {
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IMqttToken token, final Throwable e) {
                Log.w(TAG, "publish failed", e);
                synchronized (lock) {
                    echoes.remove(echo);
                }
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(token, e);
                        }
                    });
                }
            }
        };
        try {
            client.publish(topic, payload, QOS, false, null, onMain);
        } catch (MqttException e) {
            if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                // The connection dropped since the check: wait for the reconnect.
                synchronized (lock) {
                    echoes.remove(echo);
                    pending.add(new Object[]{topic, payload, listener});
                }
            } else {
                onMain.onFailure(null, e);
            }
        }
    }
}
