/*
 * Base for Robolectric tests that drive real screens against a StubBackend whose replies come from
 * a dispatch method. Before each test it starts the stub and creates one company; after each test
 * it stops the stub and resets the global addresses. Helpers fill in and click views, solve the
 * captcha by calling the page's JavaScript bridge, fetch SMS codes from the stub, and poll with
 * waitFor. waitFor drains the main looper so that results posted from OkHttp threads can reach the
 * screens.
 */
package com.example.ylc_gys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubBackend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs each test against a fresh stand-in backend, with Constant.IP pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * This is an 11-digit number starting with 138, so it passes the app's mobile-number check.
     * PASSWORD is the password the stub company is registered with.
     */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "12345678";
    protected StubBackend backend;
    /**
     * This is set by start, so it changes whenever alter restarts the stub.
     */
    protected String companyNo;
    private String ip;

    @Before
    public void startBackend() throws Exception {
        // Constant.IP is global static state that the tests overwrite, so its value is kept here
        // and put back in stopBackend.
        ip = Constant.IP;
        Constant.IS_SHOW_DIALOG = false;
        start(new StubBackend());
    }

    private void start(StubBackend stub) throws Exception {
        backend = stub;
        // The stub's base address becomes the app's server address, so every request the screens
        // make goes to it.
        Constant.IP = backend.start();
        companyNo = backend.addCompany("测试公司", PHONE, PASSWORD);
    }

    /** Restarts the stand-in so that its replies to paths starting with the prefix pass through the change. */
    protected void alter(final String prefix, final UnaryOperator<MockResponse> change) throws Exception {
        // The old stub is stopped and a new one is started with a new company, so companyNo
        // changes. Call alter before building screens or logging in, and not in the middle of a
        // flow.
        backend.stop();
        start(new StubBackend() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                // The stub first builds its normal reply, and only replies whose path starts with
                // the prefix are then rewritten.
                MockResponse response = super.dispatch(request);
                return request.getPath().startsWith(prefix) ? change.apply(response) : response;
            }
        });
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        Constant.IP = ip;
        // A 12-digit login changes ACTIVE_IP, so it is reset here to keep that change from
        // reaching the next test.
        Constant.ACTIVE_IP = "0";
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s from now. Each round runs 20 ms of main-looper tasks before
        // checking, then sleeps so that OkHttp threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // If the condition is still false after the deadline, the test fails with "timed out"
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast is compared, so a later toast with other text hides an
                // earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the intent is kept in
                // the array for the method to return. The array lets the anonymous class write to
                // it.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Clicks the view until the activity starts another one (a row may wait for data), and returns that intent. */
    protected static Intent clickUntilStarted(final Activity activity, final int id) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is clicked again in every round, about every 40 ms, until some start is
                // recorded; only the first intent found is returned.
                click(activity, id);
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously, so any toast or dialog it shows is
        // already recorded when this returns.
        activity.findViewById(id).performClick();
    }

    /** Plays the captcha page in the latest dialog: solves the slide with a key from the stand-in's page. */
    protected void solveCaptcha() throws Exception {
        solveCaptcha(captchaKey());
    }

    protected void solveCaptcha(String key) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must hold a WebView with id webview, and it must be the captcha dialog
        // and not some later one.
        WebView webView = dialog.findViewById(R.id.webview);
        // The captcha page must have been loaded from the current Constant.IP, so this fails when
        // a flow has switched servers.
        assertTrue(shadowOf(webView).getLastLoadedUrl().equals(Constant.IP + "/index#/slidingCaptcha"));
        // captchaSuccess is called on the bridge registered as "testInterface", just as the page
        // script would call it, with the key as its only argument.
        call(shadowOf(webView).getJavascriptInterface("testInterface"), "captchaSuccess", key);
    }

    /** Calls a JavaScript bridge method as the page would. */
    protected static Object call(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first one with a
        // matching name and argument count is used, and argument types are not checked.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // No match means the bridge lacks that method, so the test fails with the method name.
        throw new NoSuchMethodException(name);
    }

    protected String captchaKey() throws Exception {
        // The key comes from the stub's /index page over a separate synchronous client, so the
        // stub has to be running when this is called.
        String page = new OkHttpClient().newCall(new Request.Builder().url(Constant.IP + "/index").build()).execute().body().string();
        // The key is the first data-key attribute on the page, and the test fails if the page has
        // none.
        Matcher matcher = Pattern.compile("data-key=\"([^\"]+)\"").matcher(page);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /** Sends an SMS code from a screen's code button, waits for the countdown and returns the code the SMS carries. */
    protected String sendCode(final Activity activity, int phoneId, final int buttonId, String phone) throws Exception {
        type(activity, phoneId, phone);
        click(activity, buttonId);
        solveCaptcha();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button text shows digits followed by 秒, such as 59秒, only once the countdown
                // has begun, which means the code request went through.
                return text(activity, buttonId).matches("\\d+秒");
            }
        });
        // The stub returns the text it recorded for that phone, and the code is read out of it.
        return digits(backend.sms(phone));
    }

    protected static String digits(String sms) {
        // This takes the first run of six digits, so in a longer digit run it picks that run's
        // first six.
        Matcher matcher = Pattern.compile("\\d{6}").matcher(sms);
        assertTrue(matcher.find());
        return matcher.group();
    }

    /** Fills in and audits the company, so that the home menu opens and no popup shows. */
    protected void completeCompany(boolean audited) {
        JSONObject company = backend.company(companyNo);
        company.put("creditCode", "91310000MA1K000000");
        company.put("address", "上海市浦东新区");
        company.put("scope", true);
        company.put("propaganda", true);
        company.put("solution", true);
        if (audited) {
            backend.audit(companyNo);
        }
    }

    /** Logs in, opens the main screen and waits until the home tab has loaded its company and popup state. */
    protected MainActivity home() throws Exception {
        // setup() takes the activity through create, start and resume with the intent that the
        // login produced.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(companyNo, PHONE, PASSWORD)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home tab counts as loaded once the stub has received the popup request for
                // company c1 and the company title text is non-empty.
                return backend.requests().contains("GET /api/supplier/register/popUpWindows/c1")
                        && text(main, R.id.tv_gs_titlename).length() > 0;
            }
        });
        return main;
    }

    /** Fills in the login screen and presses login. */
    protected static LoginActivity submitLogin(String companyNo, String phone, String password, boolean agree) {
        // Each call builds a new LoginActivity, so no field values carry over from an earlier
        // attempt.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_enterprise_code, companyNo);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        if (agree) {
            // The agreement checkbox is clicked only once here, so passing true relies on it
            // starting unchecked.
            click(login, R.id.cb_agreen);
        }
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in through LoginActivity and returns the intent it starts. */
    protected Intent logIn(String companyNo, String phone, String password) throws Exception {
        LoginActivity login = submitLogin(companyNo, phone, password, true);
        // Login needs the slide captcha, so a login with valid inputs always opens the captcha
        // dialog before sending anything.
        solveCaptcha();
        Intent main = waitForStart(login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits until the linkMan key is stored, not just until the next screen
                // starts, so callers see the saved session values.
                return SPFUtils.getSpf(RuntimeEnvironment.getApplication()).contains("linkMan");
            }
        });
        return main;
    }
}
