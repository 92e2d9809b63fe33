/*
 * Stand-in for the phone's system around the app under Robolectric: it keeps the task's activity stack as a phone
 * would (starts the activities and services that the app asks for, hands results back, runs the lifecycle), lets
 * the clock run with the real one so that network replies and timers arrive, and prints what a screen shows.
 * Used by the README's start command (AppSession) and by the job tests.
 */
package io.selrerix.standin.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private Activity lastSeen;
    private boolean allowPermissions = true;
    private final Map<String, java.util.function.Function<Intent, Instrumentation.ActivityResult>> otherApps = new HashMap<>();
    private final Set<Class<?>> bindables = new HashSet<>();
    private int boundConnections;
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * The phone has Bluetooth LE (switched off until the person allows the app to turn it on), and a camera, a
     * gallery and a crop app.
     */
    public AppDriver() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the camera takes a 64x48 photo where the app asks
        otherApp(MediaStore.ACTION_IMAGE_CAPTURE, intent -> {
            picture(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        });
        // the gallery hands back its 80x60 picture
        otherApp(Intent.ACTION_PICK, intent -> new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .setData(Uri.fromFile(picture(new File(app.getExternalFilesDir("gallery"), "gallery.png"), 80, 60)))));
        // the crop app writes the centred square of the picture where the app asks
        otherApp("com.android.camera.action.CROP", intent -> {
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            crop(new File(intent.getData().getPath()), new File(out.getPath()));
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().setData(out));
        });
    }

    /** What the camera app does: a photo at the given place. */
    private static File picture(File file, int width, int height) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
                }
            }
            file.getParentFile().mkdirs();
            ImageIO.write(image, file.getName().endsWith(".png") ? "png" : "jpg", file);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the crop app does: the centred square of the picture. */
    private static void crop(File source, File target) {
        try {
            BufferedImage image = ImageIO.read(source);
            int side = Math.min(image.getWidth(), image.getHeight());
            BufferedImage square = image.getSubimage((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
            ImageIO.write(square, target.getName().endsWith(".png") ? "png" : "jpg", target);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the launcher (or a test, by the activity's own intent) would. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        return start(cls, intent == null ? new Intent(app, cls) : intent.setClass(app, cls), -1);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent, int requestCode) {
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        startIntents.put(c.get(), intent);
        requestCodes.put(c.get(), requestCode);
        lastSeen = c.get();
        c.setup();
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
        return c.get();
    }

    /**
     * Makes a service bindable before the app binds it (Robolectric binds only to registered binders); a later
     * instance of it, once the first is destroyed, is bound in its place.
     */
    public <S extends Service> S bindable(Class<S> cls) {
        boolean created = services.containsKey(cls);
        bindables.add(cls);
        S service = service(cls, null);
        if (created) {
            register(cls, service);
        }
        return service;
    }

    private void register(Class<?> cls, Service service) {
        IBinder binder = service.onBind(new Intent(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
    }

    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> cls, Intent intent) {
        ServiceController<S> c = (ServiceController<S>) services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent);
            services.put(cls, c);
            c.create();
            if (bindables.contains(cls)) {
                register(cls, c.get());
            }
        }
        if (intent != null) {
            c.withIntent(intent).startCommand(0, 1);
        }
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the given time pass, following what the app starts and finishes meanwhile. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            fireDueAlarms();
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs until the condition holds or the time is up; answers whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(50);
        }
        return true;
    }

    /** Destroys a service; a bindable one is created again at once, so that the app's next bind reaches it. */
    private void destroy(Class<?> cls) {
        services.remove(cls).destroy();
        if (bindables.contains(cls)) {
            service(cls.asSubclass(Service.class), null);
        }
    }

    /** The alarms whose time has come go off, as on a phone. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(a);
            }
        }
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            // when the last connection to the bound services is gone, they hear it (one bound service in the app)
            int bound = shadowOf(app).getBoundServiceConnections().size();
            if (bound == 0 && boundConnections > 0) {
                for (Class<?> cls : bindables) {
                    ServiceController<? extends Service> c = services.get(cls);
                    if (c != null) {
                        c.get().onUnbind(new Intent(app, cls));
                    }
                }
            }
            boundConnections = bound;
            Intent svc;
            while ((svc = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = classOf(svc, Service.class);
                if (cls != null) {
                    service(cls, svc);
                }
            }
            while ((svc = shadowOf(app).getNextStoppedService()) != null) {
                Class<? extends Service> cls = classOf(svc, Service.class);
                if (cls != null && services.containsKey(cls)) {
                    destroy(cls);
                }
            }
            // a service that stopped itself is destroyed, as the system does
            for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : services.entrySet()) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    destroy(e.getKey());
                    changed = true;
                    break;
                }
            }
            ShadowActivity.IntentForResult next = lastSeen == null ? null : shadowOf(lastSeen).getNextStartedActivityForResult();
            if (next != null) {
                Class<? extends Activity> cls = classOf(next.intent, Activity.class);
                if (cls != null) {
                    start(cls, next.intent, next.requestCode);
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                    answerPermissions();
                } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.intent.getAction())) {
                    // the system's dialog: the person allows the app to turn Bluetooth on
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                    System.out.println("[system] Bluetooth turned on");
                    shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, null);
                } else if (otherApps.containsKey(next.intent.getAction())) {
                    Instrumentation.ActivityResult r = otherApps.get(next.intent.getAction()).apply(next.intent);
                    shadowOf(top()).receiveResult(next.intent, r.getResultCode(), r.getResultData());
                } else {
                    System.out.println("[system] no app here handles " + next.intent);
                }
                changed = true;
                continue;
            }
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().isFinishing()) {
                    finish(c);
                    changed = true;
                    break;
                }
            }
        }
    }

    /** The system's permission dialog: the person allows (or, after allowPermissions(false), denies) them. */
    private void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allowPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions[i]);
            }
            results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        System.out.println("[system] " + (allowPermissions ? "allowed " : "denied ")
                + String.join(", ", request.requestedPermissions));
        // the system's answer ends the pending request, so that the activity may ask again
        ReflectionHelpers.setField(top(), "mHasCurrentPermissionsRequest", false);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void allowPermissions(boolean allow) {
        allowPermissions = allow;
    }

    /** Puts another app on the phone (a camera, a gallery): it answers the intents of that action with its result. */
    public void otherApp(String action, java.util.function.Function<Intent, Instrumentation.ActivityResult> app) {
        otherApps.put(action, app);
    }

    private void finish(ActivityController<? extends Activity> done) {
        Activity finished = done.get();
        boolean wasTop = stack.peek() == done;
        stack.remove(done);
        done.pause();
        ActivityController<? extends Activity> below = stack.peek();
        if (wasTop && below != null) {
            ShadowActivity shadow = shadowOf(finished);
            if (requestCodes.get(finished) >= 0) {
                shadowOf(below.get()).receiveResult(startIntents.get(finished), shadow.getResultCode(), shadow.getResultIntent());
            }
            below.restart().resume();
        }
        done.stop().destroy();
        startIntents.remove(finished);
        requestCodes.remove(finished);
    }

    /** The person leaves the app for good: its activities are finished and destroyed, the top one first. */
    public void finishAll() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
            c.destroy();
        }
        stack.clear();
        startIntents.clear();
        requestCodes.clear();
    }

    /** The back key, as the phone delivers it. */
    public void back() {
        Activity top = top();
        if (top != null) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        run(100);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(component.getClassName());
            return base.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                ? dialog.getWindow().getDecorView().findViewById(id) : null;
        v = v != null ? v : top().findViewById(id);
        for (View popup : popups()) {
            v = v != null ? v : popup.findViewById(id);
        }
        return v;
    }

    /** The first shown view of that class on the screen (the frame of a list that pulls and pages), or null. */
    public <V extends View> V first(Class<V> cls) {
        return first(top().getWindow().getDecorView(), cls);
    }

    private static <V extends View> V first(View v, Class<V> cls) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = first(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The open popup windows of the screen (each PopupWindow is a window of its own). */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(top().getWindowManager());
        for (View v : wm.getViews()) {
            if (v.getClass().getName().startsWith(PopupWindow.class.getName()) && v.isShown()) {
                popups.add(v);
            }
        }
        return popups;
    }

    public void click(String idName) {
        View v = find(idName);
        if (v.isEnabled()) {
            v.performClick();
        } else {
            // a disabled view takes no tap (performClick would still call its listener)
            System.out.println("[system] " + idName + " is disabled");
        }
        run(100);
    }

    public void type(String idName, String text) {
        field(find(idName)).setText(text);
        run(50);
    }

    /** The text field of a view: the view itself, or the first in it (an entry made of several views, the digit entry). */
    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = field(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Clicks the first shown view whose text is the given text, in a dialog first, else in the screen. */
    public boolean press(String text) {
        View found = withText(text);
        if (found == null) {
            return false;
        }
        boolean row = !found.isClickable() && found.getParent() instanceof AdapterView;
        CompoundButton box = row ? first(found, CompoundButton.class) : null;
        if (box != null) {
            // a row with a check box: the finger ticks the box beside the label
            box.performClick();
        } else if (row) {
            // a row of a list: the list takes the tap
            AdapterView<?> list = (AdapterView<?>) found.getParent();
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            found.performClick();
        }
        run(100);
        return true;
    }

    /** The view that press(text) would click, without clicking it (null when none is shown). */
    public View withText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? byText(dialog.getWindow().getDecorView(), text) : null;
        return found != null || top() == null ? found : byText(top().getWindow().getDecorView(), text);
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            return target;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = byText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The map that the screen shows, if any. */
    public BaiduMap map() {
        return top() instanceof FragmentActivity ? findMap(((FragmentActivity) top()).getSupportFragmentManager()) : null;
    }

    private static BaiduMap findMap(FragmentManager fm) {
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            BaiduMap m = f == null ? null : f instanceof SupportMapFragment
                    ? ((SupportMapFragment) f).getBaiduMap() : findMap(f.getChildFragmentManager());
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** The person drags the map until its centre is at "lat,lng". */
    public void pan(String latLng) {
        String[] ll = latLng.split(",");
        map().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()))).build()));
        run(100);
    }

    /** The script of the page shown in that web view calls a method of the app's "nativeMethod" interface. */
    public void pageCalls(String webViewId, String method) {
        Object js = shadowOf((WebView) find(webViewId)).getJavascriptInterface("nativeMethod");
        try {
            js.getClass().getMethod(method).invoke(js);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        run(100);
    }

    /** The markers on the map, in the order they were drawn. */
    public List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map().getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** What the screen shows: the activity, its visible texts (with their ids), a dialog and the last toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            texts(top.getWindow().getDecorView(), sb, "  ");
        }
        BaiduMap map = map();
        if (map != null) {
            MapStatus st = map.getMapStatus();
            sb.append(String.format(java.util.Locale.ROOT, "  [map] centre %.5f,%.5f, %d markers, %d overlays%n",
                    st.target == null ? 0 : st.target.latitude, st.target == null ? 0 : st.target.longitude,
                    markers().size(), map.getOverlays().size()));
        }
        for (View popup : top == null ? new ArrayList<View>() : popups()) {
            sb.append("  [popup]\n");
            texts(popup, sb, "    ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb, "    ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("  [toast] ").append(toast).append('\n');
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if ((s == null || s.length() == 0) && t instanceof EditText && t.getHint() != null) {
                s = "(" + t.getHint() + ")";
            }
            if (s != null && s.length() > 0) {
                sb.append(indent).append(s.toString().replace('\n', ' '));
                String name = idName(v);
                if (name != null) {
                    sb.append("   #").append(name);
                }
                sb.append('\n');
            }
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).length() == 0) {
            sb.append(indent).append(((CompoundButton) v).isChecked() ? "[x]" : "[ ]").append("   #").append(idName(v)).append('\n');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            // a list shows only the rows that fit: its length tells what was loaded
            sb.append(indent).append("[list] ").append(((AdapterView<?>) v).getCount()).append(" rows   #")
                    .append(idName(v)).append('\n');
        }
        Drawable picture = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        if (picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null
                && shadowOf(picture).getCreatedFromResId() == -1) {
            // a picture that the app made (a photo, a downloaded image), not one of its resources
            Bitmap b = ((BitmapDrawable) picture).getBitmap();
            sb.append(indent).append("[picture ").append(b.getWidth()).append('x').append(b.getHeight())
                    .append("]   #").append(idName(v)).append('\n');
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            sb.append(indent).append("[page] ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("   #")
                    .append(idName(v)).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb, indent);
            }
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            Resources r = app.getResources();
            return r.getResourcePackageName(v.getId()).equals(app.getPackageName()) ? r.getResourceEntryName(v.getId()) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
