package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The console's screen as a person uses it, for the start example and the tests: launches the launcher activity with
 * the stand-ins, plays the system's part (starting the activities the app asks for, the EChat service, device fixes),
 * performs steps and tells what the screen shows. Steps: {@code type:ID=TEXT} (a seek bar: dragged to TEXT),
 * {@code click:ID}, {@code long:ID}, {@code long:map=LAT,LON} (a long press on the map there), {@code marker:TITLE}
 * (a tap on the map's marker), {@code drag:TITLE=LAT,LON} (the marker dragged there), {@code item:ID=N},
 * {@code longitem:ID=N}, {@code popup:N} (row N of the shown pop-up's list), {@code press:ID}, {@code release:ID},
 * {@code back}, {@code launch} (a tap on the app's icon once its screens are all closed), {@code open:CLASS} (the app's
 * activity started by class name, as {@code am start -n}), {@code wait:SECONDS}, {@code fix:LAT,LON},
 * {@code broadcast:ACTION?KEY=VALUE&...} (true/false are booleans, whole numbers ints, the rest strings),
 * {@code speech:UID} / {@code silence:UID} (another user's voice as the engine reports it). IDs are resource id
 * names; a view is looked up in the top window first.
 */
public class Screen {
    private static Screen live;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private Application app;
    private Toast lastToast;
    private CharSequence lastToastText;
    /**
     * Unlike Android, which resolves such intents and starts another app's activity, implicit
     * intents and ones for other packages are only collected here and printed by render().
     */
    private final List<Intent> leaving = new ArrayList<Intent>();

    /** Boots the system's part and opens the launcher activity (the splash), as a tap on the app's icon. */
    public static Screen launch() throws Exception {
        Screen screen = new Screen();
        screen.app = RuntimeEnvironment.getApplication();
        AndroidSystem.boot(screen.app);
        screen.open(screen.app.getPackageManager().getLaunchIntentForPackage(screen.app.getPackageName()));
        screen.settle(1);
        live = screen;
        return screen;
    }

    /** Destroys the activities still open, as the end of the app's process ends its screens. */
    static void closeLive() {
        if (live != null) {
            for (int i = live.stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = live.stack.get(i);
                (i == live.stack.size() - 1 ? c.pause().stop() : c).destroy();
            }
            live.stack.clear();
            live = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Performs the steps in turn, each followed by a second of time. */
    public Screen perform(String... steps) throws Exception {
        for (String step : steps) {
            perform(step);
        }
        return this;
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        if (verb.equals("wait")) {
            settle(Double.parseDouble(arg));
            return;
        }
        if (verb.equals("back")) {
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (verb.equals("launch")) {
            // Unlike a launcher tap on a running task, this always pushes a new launcher activity,
            // because open() ignores the intent's flags.
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (verb.equals("fix")) {
            LatLng at = latLng(arg);
            AndroidSystem.feedLocation(at.latitude, at.longitude);
        } else if (verb.equals("open")) {
            app.startActivity(new Intent().setClassName(app, arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (verb.equals("broadcast")) {
            String[] parts = arg.split("[?&]");
            Intent intent = new Intent(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String key = parts[i].substring(0, parts[i].indexOf('='));
                String extra = parts[i].substring(parts[i].indexOf('=') + 1);
                if (extra.equals("true") || extra.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(extra));
                } else if (extra.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(extra));
                } else {
                    intent.putExtra(key, extra);
                }
            }
            app.sendBroadcast(intent);
        } else if (verb.equals("long") && id.equals("map") && value.length() > 0) {
            BaiduMap m = shownMap();
            if (m.getOnMapLongClickListener() != null) {
                m.getOnMapLongClickListener().onMapLongClick(latLng(value));
            }
        } else if (verb.equals("marker") || verb.equals("drag")) {
            BaiduMap m = shownMap();
            Marker marker = null;
            for (Overlay o : m.getOverlays()) {
                if (o instanceof Marker && id.equals(((Marker) o).getTitle())) {
                    marker = (Marker) o;
                }
            }
            if (marker == null) {
                throw new IllegalStateException("no marker '" + id + "' on the map");
            }
            if (verb.equals("marker")) {
                if (m.getOnMarkerClickListener() != null) {
                    m.getOnMarkerClickListener().onMarkerClick(marker);
                }
            } else if (!marker.isDraggable()) {
                throw new IllegalStateException("marker '" + id + "' can't be dragged");
            } else {
                BaiduMap.OnMarkerDragListener l = m.getOnMarkerDragListener();
                if (l != null) {
                    l.onMarkerDragStart(marker);
                }
                marker.setPosition(latLng(value));
                if (l != null) {
                    l.onMarkerDrag(marker);
                    l.onMarkerDragEnd(marker);
                }
            }
        } else if (verb.equals("popup")) {
            List<View> popups = windows();
            AdapterView<?> list = null;
            for (int i = 0; i < popups.size() - 1 && list == null; i++) {
                list = first(popups.get(i), AdapterView.class);
            }
            if (list == null) {
                throw new IllegalStateException("no pop-up list on screen");
            }
            itemClick(list, Integer.parseInt(arg), false);
        } else if (verb.equals("speech") || verb.equals("silence")) {
            AndroidSystem.otherUserTalks(Long.parseLong(arg), verb.equals("speech"));
        } else {
            View v = find(id);
            if (v == null) {
                throw new IllegalStateException("no view '" + id + "' on screen");
            }
            if (verb.equals("type") && v instanceof SeekBar) {
                SeekBar bar = (SeekBar) v;
                SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
                if (l != null) {
                    l.onStartTrackingTouch(bar);
                }
                bar.setProgress(Integer.parseInt(value));
                if (l != null) {
                    l.onStopTrackingTouch(bar);
                }
            } else if (verb.equals("type")) {
                ((TextView) v).setText(value);
            } else if (verb.equals("click")) {
                v.performClick();
            } else if (verb.equals("long")) {
                v.performLongClick();
            } else if (verb.equals("item") || verb.equals("longitem")) {
                itemClick((AdapterView<?>) v, Integer.parseInt(value), verb.equals("longitem"));
            } else if (verb.equals("press") || verb.equals("release")) {
                long now = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, verb.equals("press") ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            } else {
                throw new IllegalArgumentException("unknown step '" + step + "'");
            }
        }
        settle(1);
    }

    private void itemClick(AdapterView<?> list, int pos, boolean longPress) {
        View row = list.getAdapter().getView(pos, null, list);
        if (!longPress) {
            list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getAdapter().getItemId(pos));
        }
    }

    private BaiduMap shownMap() {
        BaiduMap m = map();
        if (m == null) {
            throw new IllegalStateException("no map on screen");
        }
        return m;
    }

    private static LatLng latLng(String text) {
        String[] ll = text.split(",");
        return new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
    }

    /** Lets time pass: the main looper's clock, and some real time for background threads. */
    public void settle(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AndroidSystem.pump();
            follow();
        }
    }

    /** Starts the activities the app asked for and drops the finished ones, as the system would. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                leaving.add(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                c.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    // The finished activity is stopped and destroyed before the one below is
                    // restarted and resumed. On Android, the one below resumes first, and the
                    // finished one is stopped and destroyed after that.
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // Launch flags and launch modes are not applied, so every start pushes one more
                // activity. The old top is stopped before the new one is created, whereas Android
                // stops it only after the new one has resumed.
                top().pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            // A start whose class cannot be loaded is only printed and dropped, where Android's
            // startActivity would throw ActivityNotFoundException.
            System.out.println("!! no activity " + intent.getComponent());
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top. */
    public Activity activity() {
        return top().get();
    }

    /** The latest toast's text, or null. */
    public String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The map on screen, or null. */
    public BaiduMap map() {
        MapView map = first(top().get().getWindow().getDecorView(), MapView.class);
        return map == null || !map.isShown() ? null : map.getMap();
    }

    /** The windows on screen, top first: dialogs and pop-ups over the top activity, then the activity. */
    private List<View> windows() {
        List<View> result = new ArrayList<View>();
        if (stack.isEmpty()) {
            return result;
        }
        View decor = top().get().getWindow().getDecorView();
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = (List<?>) views.get(wmg.getMethod("getInstance").invoke(null));
            for (Object root : roots) {
                View v = (View) root;
                boolean activity = false;
                for (ActivityController<? extends Activity> c : stack) {
                    activity |= c.get().getWindow().getDecorView() == v;
                }
                if (!activity && v.isShown()) {
                    result.add(0, v);
                }
            }
        } catch (Exception e) {
            System.out.println("!! windows: " + e);
        }
        result.add(decor);
        return result;
    }

    /** The shown view with that id name, top window and topmost (last drawn) view first; null when none. */
    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View w : windows()) {
            View v = shown(w, id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the activity on top, the texts of its windows, a new toast, the map. */
    public String render() {
        if (stack.isEmpty()) {
            return "(no activity)\n";
        }
        StringBuilder out = new StringBuilder("activity: " + top().get().getClass().getSimpleName() + "\n");
        for (View w : windows()) {
            texts(w, out, "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        CharSequence text = ShadowToast.getTextOfLatestToast();
        if (toast != null && (toast != lastToast || text != lastToastText)) {
            out.append("  toast: ").append(text).append('\n');
        }
        lastToast = toast;
        lastToastText = text;
        for (Intent i : leaving) {
            out.append("  to another app: ").append(i.getAction()).append(" type ").append(i.getType())
                    .append(" data ").append(i.getData()).append('\n');
        }
        leaving.clear();
        Object fix = EventBus.getDefault().getLastEvent("onlocate");
        if (fix instanceof Location) {
            out.append("  located: ").append(((Location) fix).getLatitude()).append(',')
                    .append(((Location) fix).getLongitude()).append('\n');
        }
        BaiduMap m = map();
        if (m != null) {
            out.append("  map: centre ");
            out.append(m.getMapStatus().target).append(" zoom ").append(m.getMapStatus().zoom);
            if (m.getLocationData() != null) {
                out.append(", me at ").append(m.getLocationData().latitude).append(',').append(m.getLocationData().longitude);
            }
            for (Overlay o : m.getOverlays()) {
                if (o instanceof Text) {
                    out.append("\n    label ").append(((Text) o).getText()).append(" at ").append(((Text) o).getPosition());
                } else if (o instanceof Marker) {
                    Marker k = (Marker) o;
                    out.append("\n    marker ").append(k.getTitle()).append(" icon ").append(k.getIcon() == null ? ""
                            : app.getResources().getResourceEntryName(k.getIcon().getResourceId()));
                } else if (o instanceof Circle) {
                    out.append("\n    circle ").append(((Circle) o).getRadius()).append(" m around ").append(((Circle) o).getCenter());
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** The first view of that type in v's tree, v first; null when none. */
    private static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void texts(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && v instanceof EditText && t.getHint() != null) {
                s = "(" + t.getHint() + ")";
            }
            String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            if (s.length() > 0 || check.length() > 0) {
                out.append(indent).append(name(v)).append(check).append(s.toString().replace('\n', ' ')).append('\n');
            }
            if (t.getError() != null) {
                out.append(indent).append("  error: ").append(t.getError()).append('\n');
            }
        }
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null
                && ((ViewGroup) v).getChildCount() == 0) {
            AbsListView list = (AbsListView) v;
            for (int i = 0; i < list.getAdapter().getCount() && i < 30; i++) {
                out.append(indent).append(name(v)).append("#").append(i).append('\n');
                texts(list.getAdapter().getView(i, null, list), out, indent + "  ");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out, indent + (v instanceof AdapterView ? "  " : ""));
            }
        }
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId()) + ": ";
        } catch (Exception e) {
            return "";
        }
    }
}
