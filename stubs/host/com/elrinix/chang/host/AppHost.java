/*
 * The device for the start command: Robolectric runs the app from its manifest (the Application first),
 * grants the app's permissions as a user would, signs the user of -Duser in through the sign-in stand-in,
 * opens the route given in -Droute (the launcher when empty), taps the views named in -Dtaps (comma separated
 * id names, or a view's text; ID=TEXT types TEXT into that view instead, >ID swipes it to its next page, "back"
 * presses back) and prints what the screen shows after each step: the ids and texts of the visible views, the
 * dialog on top, popups, the latest toast and the routes the router found no page for; an image shows its drawable's name. A screen opened for a
 * result hands it back to the one below when it finishes. With -Dexample it runs that README
 * example instead; with -Drecording (an audioId of the backend's data) it opens that recording's replay.
 * -Dclip puts a text on the clipboard before the app opens (a share code, as if copied in another app).
 * The microphone gives a tone, or silence with -Dmic=silence.
 * Robolectric's MediaPlayer plays only what it is told about: playLocalAudio() lets it play WAV files, local or
 * served.
 */
package com.elrinix.chang.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.AppSettings;
import com.elrinix.chang.base.route.RocketsRouter;
import com.uc.common.util.encode.UrlCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private Application mApp;
    private Activity mActivity;
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private int mRouterLogsShown;
    /** The start command tells each audio the app plays. */
    private static boolean sTellAudio;

    @Test
    public void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        String example = System.getProperty("example", "");
        if (!example.isEmpty()) {
            // README examples of the parts no screen hosts: stubs/host/.../examples/<name>.run()
            Class.forName("com.elrinix.chang.host.examples." + example).getMethod("run").invoke(null);
            return;
        }
        String route = System.getProperty("route", "");
        if (!System.getProperty("recording", "").isEmpty()) {
            route = playbackRoute(System.getProperty("recording"), "entrance_type_song_works");
        }
        playLocalAudio();
        sTellAudio = true;
        Microphone.feed(!"silence".equals(System.getProperty("mic", "")));
        // Frames come at the pace of the device's clock: a looping animation does not run the clock on by itself.
        ShadowChoreographer.setPaused(true);
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (!System.getProperty("user", "").isEmpty()) {
            System.out.println("== signed in as " + SignIn.signIn(System.getProperty("user")).name);
        }
        if (!System.getProperty("clip", "").isEmpty()) {
            ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("share", System.getProperty("clip")));
            System.out.println("== copied " + System.getProperty("clip"));
        }
        Intent intent;
        if (route.isEmpty()) {
            ResolveInfo launcher = mApp.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName()), 0);
            intent = new Intent(Intent.ACTION_MAIN).setClassName(mApp, launcher.activityInfo.name);
        } else {
            RocketsRouter.open(route);
            intent = shadowOf(mApp).getNextStartedActivity();
            if (intent == null) {
                System.out.println("== route " + route + " opens nothing here");
                return;
            }
        }
        open(intent);
        print("opened " + (route.isEmpty() ? "the launcher" : route));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            String[] typed = tap.split("=", 2);
            String name = typed[0].trim().replaceFirst("^>", "");
            int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
            View view = id != 0 ? findShown(id) : findText(mActivity.getWindow().getDecorView(), name);
            if (shownDialog() != null && id == 0 && findText(shownDialog().getWindow().getDecorView(), name) != null) {
                view = findText(shownDialog().getWindow().getDecorView(), name);
            }
            if (tap.equals("back")) {
                mActivity.onBackPressed();
            } else if (view == null) {
                System.out.println("== no visible view " + tap);
                continue;
            } else if (typed.length == 2) {
                ((TextView) view).setText(typed[1]);
            } else if (tap.startsWith(">")) {
                swipe(view);
            } else {
                view.performClick();
            }
            settle();
            if (mActivity.isFinishing() && mStack.size() > 1) {
                ActivityController<? extends Activity> child = mStack.remove(mStack.size() - 1);
                mActivity = mStack.get(mStack.size() - 1).get();
                shadowOf(mActivity).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                        shadowOf(child.get()).getResultIntent());
                mStack.get(mStack.size() - 1).resume();
                settle();
            }
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(mActivity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("== Android's share sheet (" + next.getStringExtra(Intent.EXTRA_TITLE) + "): "
                        + shared.getStringExtra(Intent.EXTRA_TEXT));
            } else if (next != null) {
                System.out.println("== nothing here answers " + next.getAction() + " " + next.getDataString());
            }
            print((typed.length == 2 ? "typed " : "tapped ") + tap);
        }
    }

    private void open(Intent intent) throws Exception {
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        mStack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
        mActivity = mStack.get(mStack.size() - 1).get();
        settle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a paged view from right to left as a finger does, and lets go. */
    public static void swipe(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            x -= view.getWidth() * 0.06f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main thread and the app's background work (server calls) run to rest, the device's clock going on. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The dialog on top when it shows over the current screen. */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && ownedHere(dialog.getContext()) ? dialog : null;
    }

    private boolean ownedHere(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == mActivity;
    }

    private View findShown(int id) {
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return mActivity.findViewById(id);
    }

    private void print(String step) {
        System.out.println("== " + step + ": " + mActivity.getClass().getSimpleName()
                + (mActivity.isFinishing() ? " (finished)" : ""));
        dump(mActivity.getWindow().getDecorView(), "  ");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View view = WindowManagerGlobal.getInstance().getRootView(root);
            if (root.startsWith("PopupWindow") && ownedHere(view.getContext())) {
                System.out.println("-- popup");
                dump(view, "  ");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> routerLogs = ShadowLog.getLogsForTag("RocketsRouter");
        for (; mRouterLogsShown < routerLogs.size(); mRouterLogsShown++) {
            if (routerLogs.get(mRouterLogsShown).msg.startsWith("no page for route ")) {
                System.out.println("-- router: " + routerLogs.get(mRouterLogsShown).msg);
            }
        }
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? mApp.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        int imageId = image != null ? shadowOf(image).getCreatedFromResId() : 0;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (imageId > 0 ? " [" + mApp.getResources().getResourceEntryName(imageId) + "]" : ""));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }

    /** Gives Robolectric's MediaPlayer the length of a WAV file, local or served (from its header), as the media's duration. */
    public static void playLocalAudio() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    Field path = DataSource.class.getDeclaredField("dataSource");
                    path.setAccessible(true);
                    String name = (String) path.get(source);
                    byte[] wav;
                    if (name.startsWith("http")) {
                        try (InputStream in = new URL(name).openStream()) {
                            wav = in.readAllBytes();
                        }
                    } else {
                        wav = Files.readAllBytes(new File(name).toPath());
                    }
                    int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    int duration = (int) ((wav.length - 44) * 1000L / byteRate);
                    if (sTellAudio) {
                        System.out.println("== audio " + name + " (" + duration + " ms)");
                    }
                    return new ShadowMediaPlayer.MediaInfo(duration, 0);
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * The route that opens the replay of a recording of the backend's data, built as its openers build it:
     * song_info is the song as JSON, its audioUrl encoded once more.
     */
    public static String playbackRoute(String audioId, String entrance) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.get("server_url")
                + "/api/recording/detail").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"data\": {\"audioId\": \"" + audioId + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject song;
        try (InputStream in = connection.getInputStream()) {
            song = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
        if (song.getString("audioUrl") == null) {
            throw new IllegalArgumentException("the backend has no recording " + audioId);
        }
        song.put("audioUrl", UrlCodec.encode(song.getString("audioUrl")));
        return "playback_chord?entrance=" + entrance + "&song_info=" + UrlCodec.encode(song.toJSONString());
    }
}
