/*
 * The device for the start command: Robolectric runs the app from its manifest (the Application first),
 * grants the app's permissions as a user would, signs the user of -Duser in through the sign-in stand-in,
 * opens the route given in -Droute (the launcher when empty), taps the views named in -Dtaps (comma separated
 * id names) and prints what the screen shows after each step: the ids and texts of the visible views, the
 * dialog on top and the latest toast. With -Dexample it runs that README example instead.
 */
package com.elrinix.chang.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.base.route.RocketsRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private Application mApp;
    private Activity mActivity;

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
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (!System.getProperty("user", "").isEmpty()) {
            System.out.println("== signed in as " + SignIn.signIn(System.getProperty("user")).name);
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
            int id = mApp.getResources().getIdentifier(tap.trim(), "id", mApp.getPackageName());
            View view = findShown(id);
            if (view == null) {
                System.out.println("== no visible view " + tap);
                continue;
            }
            view.performClick();
            settle();
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(mActivity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            print("tapped " + tap);
        }
    }

    private void open(Intent intent) throws Exception {
        mActivity = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /** Lets the main thread and the app's background work (server calls) run to rest, the device's clock going on. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private View findShown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return mActivity.findViewById(id);
    }

    private void print(String step) {
        System.out.println("== " + step + ": " + mActivity.getClass().getSimpleName()
                + (mActivity.isFinishing() ? " (finished)" : ""));
        dump(mActivity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? mApp.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }
}
