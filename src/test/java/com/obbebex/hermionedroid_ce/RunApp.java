package com.obbebex.hermionedroid_ce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.obbebex.probe.StandInProbe;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Not a test (its name matches none of surefire's includes): the program's start under Robolectric,
 * its host here. It launches InitActivity as the launcher would, follows every activity the app
 * starts, and prints what the screen holds after each command of the app.commands property (';'
 * between them):
 *   type ID TEXT | click ID | item ID N | seek ID N | touch ID X Y [X2 Y2] | back | wait MS | away MS
 *   | png FILE | screen | quit
 * The app's data folder (native database, preferences, files) is kept in app.data between runs,
 * the device's shared storage beside it (app.data + "-sdcard").
 * The probe's address setting is app.probe; without it the stand-in probe is started on
 * app.standin (127.0.0.1 if not given), reporting the probe model app.probetype (0 if not given),
 * and the setting points the app at it; the FPGA commands it gets are printed after each command.
 * The screen is drawn whenever a view asks for it, as the system draws it (some views do the
 * app's work in onDraw).
 * With app.intent the app is started as another app starts it (RUNMODE 1), and what it starts in
 * another app is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private volatile boolean exited;
    private Bitmap frame;
    private int seen;

    @Test
    @SuppressWarnings("removal")
    public void run() throws Exception {
        File data = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
        File kept = new File(System.getProperty("app.data", "target/app-data"));
        copyTree(kept.toPath(), data.toPath());
        List<Path> links = sameFolder(new File(kept.getPath() + ".paths").toPath(), data.toPath());
        refuseExit();

        String probeIp = System.getProperty("app.probe", "");
        StandInProbe probe = null;
        if (probeIp.isEmpty()) {
            probeIp = System.getProperty("app.standin", "127.0.0.1");
            probe = new StandInProbe(probeIp, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
                    StandInProbe.testPicture(512, 512), 512, 512);
            probe.setProbeType(Integer.getInteger("app.probetype", 0));
            probe.start();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("DEVICE_SETTING", 0).edit()
                .putString("ProbeIP", probeIp).commit();
        // the device's shared storage (backups, exports) is a folder kept between runs too
        File sdcard = new File(kept.getAbsolutePath() + "-sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // the device's storage, as StatFs reads it, is this machine's disk under the app's data
        File disk = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(disk, (int) (data.getTotalSpace() / 4096), (int) (data.getFreeSpace() / 4096),
                (int) (data.getUsableSpace() / 4096));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String caller = System.getProperty("app.intent", "");
        if (!caller.isEmpty()) launch = am(new Intent().setComponent(launch.getComponent()), caller.trim().split("\\s+"));
        open(Robolectric.buildActivity(InitActivity.class, launch));
        settle();
        screen();

        for (String line : System.getProperty("app.commands", "").split(";")) {
            if (line.trim().equals("quit")) break;
            if (line.trim().isEmpty()) continue;
            System.out.println("APP> $ " + line.trim());
            try {
                command(line.trim().split(" ", 3));
                settle();
            } catch (RuntimeException e) {
                if (!exited) System.out.println("APP> ! " + e);
            }
            if (exited) {
                exited = false;
                System.out.println("APP> (the app ended its process; the system starts it again)");
                stack.clear();
                controllers.clear();
                settle();
            }
            screen();
            if (probe != null) { // what the stand-in was sent for the image meanwhile
                List<StandInProbe.Command> got = probe.receivedCommands();
                for (StandInProbe.Command c : got.subList(Math.min(seen, got.size()), got.size()))
                    if (c.type == 3) System.out.println("APP> probe got " + c);
                seen = got.size();
            }
        }
        copyTree(data.toPath(), kept.toPath());
        for (Path link : links) Files.delete(link);
        if (probe != null) probe.stop();
        System.setSecurityManager(null);
    }

    /**
     * The app ends its process with System.exit (BaseActivity.restartApp): the exit is refused,
     * its screens are dropped and the system starts it again from the intent it left.
     */
    private void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit " + status);
            }
        });
    }

    private void command(String[] c) throws Exception {
        switch (c[0]) {
            case "type": ((TextView) find(c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "click": find(c[1]).performClick(); break;
            case "item": { // row N of the list or grid with that id
                AdapterView<?> list = (AdapterView<?>) find(c[1]);
                int n = Integer.parseInt(c[2]);
                if (list instanceof ListView) list.setSelection(n); // scrolled to it first, as a user would
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
                break;
            }
            case "seek": seek((SeekBar) find(c[1]), Integer.parseInt(c[2])); break;
            case "touch": touch(find(c[1]), c[2].split(" ")); break;
            case "back": // the key itself, which an activity's onKeyDown may take before onBackPressed
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait": // the app's main thread keeps running meanwhile, as on a device
                for (long end = System.currentTimeMillis() + Long.parseLong(c[1]); System.currentTimeMillis() < end; Thread.sleep(10)) settle();
                break;
            case "away": away(Long.parseLong(c[1])); break;
            case "png": png(c[1]); break;
            case "screen": break;
            default: System.out.println("APP> ? type ID TEXT | click ID | item ID N | seek ID N | touch ID X Y [X2 Y2] | back | wait MS | away MS | png FILE | screen | quit");
        }
    }

    /** A user's drag of the bar's thumb to N: the listener sees the start, the progress from the user and the stop. */
    private static void seek(SeekBar bar, int n) {
        if (!bar.isEnabled()) throw new IllegalStateException("the seek bar is disabled");
        ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, n),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, bar, "onStopTrackingTouch");
    }

    /** A tap at X,Y in the view's own coordinates, or a drag from X,Y to X2,Y2 in a few moves. */
    private static void touch(View v, String[] a) {
        float x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]);
        float x2 = a.length > 3 ? Float.parseFloat(a[2]) : x, y2 = a.length > 3 ? Float.parseFloat(a[3]) : y;
        long t = SystemClock.uptimeMillis();
        int moves = a.length > 3 ? 10 : 0;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x + (x2 - x) * i / moves, y + (y2 - y) * i / moves, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * moves + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Another app's intent (app.intent), in am start's form: -a ACTION, --es NAME TEXT, --ei NAME NUMBER. */
    private static Intent am(Intent i, String[] a) {
        for (int k = 0; k + 1 < a.length; k += 2) {
            if (a[k].equals("-a")) i.setAction(a[k + 1]);
            else if (a[k].equals("--ei")) i.putExtra(a[k + 1], Integer.parseInt(a[k++ + 2]));
            else if (a[k].equals("--es")) i.putExtra(a[k + 1], a[k++ + 2]);
        }
        return i;
    }

    /** The user leaves the app for MS milliseconds and comes back: the top screen is paused and resumed. */
    private void away(long ms) throws InterruptedException {
        Activity a = top();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Thread.sleep(ms);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private View find(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        View v = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs(); // the top showing dialog that has it first
        for (int i = shown.size() - 1; i >= 0 && v == null; i--)
            if (shown.get(i).isShowing()) v = shown.get(i).findViewById(id);
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return v;
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Runs what the app posted, then opens each activity it started, as the system would: a finished
     * screen's result goes to the one below, which is restarted and resumed once it is on top again.
     */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            draw();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean returned = false;
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (!stack.get(j).isFinishing()) continue;
                Activity done = stack.remove(j); // ended as the system ends a finished activity
                if (stopped(done)) controllers.remove(done).destroy();
                else controllers.remove(done).pause().stop().destroy();
                if (j == 0) continue;
                try { // the result goes back to the screen below, as the system hands it on
                    shadowOf(stack.get(j - 1)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                    returned = true;
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult
                }
            }
            if (next == null && !stack.isEmpty() && stopped(top())) { // the screen below is shown again
                controllers.get(top()).restart().resume();
                continue;
            }
            if (next == null && returned) continue;
            if (next == null) {
                if (stack.isEmpty()) System.out.println("APP> (no screen left)");
                return;
            }
            if (next.getComponent() == null) {
                System.out.println("APP> (asks the system for " + next.getAction() + ")");
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser: what it hands on
                if (inner != null) System.out.println("APP>   " + inner.getAction() + " " + inner.getType() + " "
                        + inner.getExtras().get(Intent.EXTRA_STREAM));
                continue;
            }
            if (!next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("APP> (starts " + next.getComponent().flattenToShortString() + " of another app, with " + next.getExtras() + ")");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                open(Robolectric.buildActivity(type, next));
            } catch (ClassNotFoundException e) {
                System.out.println("APP> ! " + e);
            }
        }
    }

    /** The top screen's next frame, if a view asked for one: Robolectric itself draws none. */
    private void draw() {
        if (stack.isEmpty()) return;
        View root = top().getWindow().getDecorView();
        if (!root.isDirty() || root.getWidth() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
    }

    /** Builds a started screen over the top one, which is paused and stopped first. */
    private void open(ActivityController<? extends Activity> c) {
        if (!stack.isEmpty() && !stopped(top())) controllers.get(top()).pause().stop();
        stack.add(c.setup().get());
        controllers.put(c.get(), c);
    }

    /** Whether the screen is stopped, as covered by another one. */
    private static boolean stopped(Activity a) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a) == Stage.STOPPED;
    }

    private void screen() {
        if (stack.isEmpty()) return;
        System.out.println("APP> [" + top().getClass().getSimpleName() + "]");
        dump(top().getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("APP> [dialog]");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim().replace("\n", " / ") : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("APP> " + indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private void png(String file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("APP> wrote " + file);
    }

    /**
     * A device keeps the app's data folder at one path, and the app stores absolute paths of its
     * files (cines, snapshots) in its database; Robolectric gives each run a new folder. The folders
     * of the earlier runs (listed in paths) are made links to this run's folder while it runs.
     */
    private static List<Path> sameFolder(Path paths, Path data) throws IOException {
        List<Path> links = new ArrayList<>();
        List<String> earlier = Files.exists(paths) ? Files.readAllLines(paths) : new ArrayList<>();
        for (String old : earlier) {
            Path p = Path.of(old);
            if (Files.isSymbolicLink(p)) Files.delete(p); // left by a run that failed
            else if (Files.exists(p)) continue;
            Path top = p.getParent(); // the earlier run's own temporary folder, gone with it
            Files.createDirectories(top);
            links.add(Files.createSymbolicLink(p, data));
            links.add(top);
        }
        earlier.add(data.toString());
        Files.write(paths, earlier);
        return links;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.naturalOrder())::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
