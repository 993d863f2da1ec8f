/*
 * Drives the app's start inside a Robolectric process. launch() starts InitActivity with the
 * package's launch intent, runs the main looper, and returns the next activity the app asked for.
 * fill() types into the registration form and clicks submit. The tests expect a new install to
 * route to FirstActivity, and a valid registration to open LoginActivity and store its values
 * through GlobalVars.jni, where a restart then finds them. Invalid input only shows a warning.
 */
package com.obbebex.hermionedroid_ce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.LoginActivity;
import com.obbebex.android.hermione.dao.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start of the program: InitActivity's routing and the first-run registration. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Robolectric's application for this test; shadowOf(app) keeps the queue of activities the app
     * started, which the tests read one by one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The static GlobalVars fields outlive a single test, so they are cleared to what a freshly
     * started process would hold before InitActivity reads them.
     */
    @Before
    public void freshProcess() {
        GlobalVars.appSettings = null;
        GlobalVars.isLogin = false;
        GlobalVars.controlSocket = null;
    }

    /** Starts InitActivity as the launcher does and returns the class of the screen it opens. */
    private Intent launch() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(InitActivity.class, i).setup();
        // Runs tasks posted to the main looper, so routing that InitActivity posts instead of
        // doing in onCreate has happened before the started-activities queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when InitActivity started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void fill(Activity a, String serial, String email, String pw, String confirm) {
        type(a, R.id.d_edt_serial, serial);
        type(a, R.id.d_edt_email, email);
        type(a, R.id.d_edt_newpw, pw);
        type(a, R.id.d_edt_newpwcf, confirm);
        // The click runs the form's checks at once, so callers read the warning or the started
        // activity right after this returns.
        a.findViewById(R.id.d_btn_submit).performClick();
    }

    @Test
    public void newInstallRegistersThenRestartOpensLogin() {
        Intent first = launch();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());

        // Built from the intent InitActivity sent, so FirstActivity receives whatever extras it
        // was given.
        FirstActivity reg = Robolectric.buildActivity(FirstActivity.class, first).setup().get();
        fill(reg, "SN-0001", "doc@example.org", "pass1234", "pass1234");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reg.isFinishing());

        // Reads the stored settings back through the native layer rather than from the screen,
        // proving the registration was written.
        AppSettings stored = GlobalVars.jni.getAppSetting();
        assertEquals("SN-0001", stored.SerialNo);
        assertEquals("doc@example.org", stored.Email);
        assertEquals("pass1234", stored.Password);

        GlobalVars.appSettings = null; // a restart reads the settings again
        // With the registration now stored, the same launch routes to LoginActivity instead of
        // FirstActivity.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void registrationRefusesIncompleteOrWeakInput() {
        FirstActivity reg = Robolectric.buildActivity(FirstActivity.class, launch()).setup().get();
        TextView warn = reg.findViewById(R.id.txt_changepw_warn);
        // Each row is serial, email, password, confirmation and expected warning. The rows cover,
        // in order: an empty serial or email, an empty password, a mismatched confirmation, a
        // 7-character password (one short of the 8 that the valid case uses), and letters-only and
        // digits-only passwords, which both fail the mix check.
        String[][] cases = {
                {"", "doc@example.org", "pass1234", "pass1234", reg.getString(R.string.str_first_empty)},
                {"SN-0001", "", "pass1234", "pass1234", reg.getString(R.string.str_first_empty)},
                {"SN-0001", "doc@example.org", "", "", reg.getString(R.string.str_changepw_empty)},
                {"SN-0001", "doc@example.org", "pass1234", "pass1235", reg.getString(R.string.str_changepw_matchpw)},
                {"SN-0001", "doc@example.org", "pass123", "pass123", reg.getString(R.string.str_changepw_length)},
                {"SN-0001", "doc@example.org", "password", "password", reg.getString(R.string.str_changepw_mix)},
                {"SN-0001", "doc@example.org", "12345678", "12345678", reg.getString(R.string.str_changepw_mix)},
        };
        // The same activity is reused, so each submit overwrites the warning left by the row
        // before.
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], warn.getText().toString());
        }
        // After all rows, nothing was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The email stays empty, the value a fresh store holds, so no failed row wrote settings.
        assertEquals("", GlobalVars.jni.getAppSetting().Email);
    }
}
