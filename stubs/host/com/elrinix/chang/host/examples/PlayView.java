/*
 * README example, run by the host (./run start --example PlayView): the song play button with its duration,
 * clicked twice; the listener plays along by reporting the new status back.
 */
package com.elrinix.chang.host.examples;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.chang.R;
import com.elrinix.chang.features.components.AudioSongPlayViewNew;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class PlayView {

    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        final AudioSongPlayViewNew view = new AudioSongPlayViewNew(app);
        view.setOnPlayListener(new AudioSongPlayViewNew.OnPlayListener() {
            @Override
            public void onPlayClick(boolean needPlay) {
                System.out.println("click: the view asks to " + (needPlay ? "play" : "pause"));
                view.onPlayStatusChanged(needPlay);
            }
        });
        LottieAnimationView lottie = (LottieAnimationView) view.findViewById(R.id.lottie_anim_view);
        // The animation file loads in the background; the first playAnimation waits for it.
        while (lottie.getComposition() == null) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.setSongDuration(83500);
        print(app, view, "setSongDuration(83500)");
        view.performClick();
        print(app, view, "after the first click");
        view.performClick();
        print(app, view, "after the second click");
    }

    private static void print(Application app, AudioSongPlayViewNew view, String step) {
        ImageView icon = (ImageView) view.findViewById(R.id.iv_button_play);
        System.out.println(step + ": duration " + ((TextView) view.findViewById(R.id.tv_song_duration)).getText()
                + ", icon " + app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                + ", animating " + ((LottieAnimationView) view.findViewById(R.id.lottie_anim_view)).isAnimating());
    }
}
