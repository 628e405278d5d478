/*
 * Shows the combo count on the solo result screen. bindData passes resultInfo.combo to setData,
 * which picks one of eight tiers by range. It sets that tier's background and image, and a caption
 * drawn at random from the tier's string pool. Then showComboAnimation plays a short pulse and
 * wobble on the text container. The four views are looked up once in the constructor and reused on
 * every bind.
 */
package com.elrinix.chang.features.solo.accompaniment.result.stateview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;

import java.util.Random;

/**
 * 连击状态
 */

public class SoloResultScoreComboStateView extends BaseSoloResultStateView {


    /**
     * Container behind the combo text; gets the tier background and is the view that is animated.
     */
    private View mViewComboTextContainer;
    private TextView mTvComboText;
    private ImageView mViewComboImage;
    /**
     * Caption shown under the combo badge, set from a tier's string resources rather than a
     * formatted value.
     */
    private TextView mResultComboText;

    public SoloResultScoreComboStateView(View view) {
        super(view);
        mViewComboTextContainer = findViewById(R.id.solo_combo_text_container);
        mTvComboText = (TextView) findViewById(R.id.solo_combo_text);
        mViewComboImage = (ImageView) findViewById(R.id.solo_combo_image);

        mResultComboText = (TextView) findViewById(R.id.solo_result_combo_text);
    }


    @Override
    public void bindData(ISoloResultViewDelegate.ResultInfo resultInfo) {
        super.bindData(resultInfo);
        setData(resultInfo.combo);
        showComboAnimation();
    }

    private void setData(int combo) {
        // Appends the combo suffix to the decimal count, for example 12 becomes "12" followed by
        // the suffix.
        mTvComboText.setText(String.format("%s连击", String.valueOf(combo)));

        // The ranges meet without gaps, so every int lands in exactly one branch. Zero and
        // negative counts take this first tier, and the final branch catches everything from 60
        // up.
        if (combo < 5) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_01);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_01);
            int[] ints = new int[]{R.string.solo_result_combo_1_1, R.string.solo_result_combo_1_2, R.string.solo_result_combo_1_3};
            // A new Random per call picks a uniform index in [0, length), so the same combo can
            // show a different caption on each bind.
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (5 <= combo && combo < 10) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_02);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_02);
            int[] ints = new int[]{R.string.solo_result_combo_2_1, R.string.solo_result_combo_2_2, R.string.solo_result_combo_2_3};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (10 <= combo && combo < 20) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_03);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_03);

            int[] ints = new int[]{R.string.solo_result_combo_3_1, R.string.solo_result_combo_3_2, R.string.solo_result_combo_3_3};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (20 <= combo && combo < 30) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_04);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_04);

            int[] ints = new int[]{R.string.solo_result_combo_4_1, R.string.solo_result_combo_4_2, R.string.solo_result_combo_4_3};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (30 <= combo && combo < 40) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_05);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_05);
            int[] ints = new int[]{R.string.solo_result_combo_5_1, R.string.solo_result_combo_5_2, R.string.solo_result_combo_5_3};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (40 <= combo && combo < 50) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_06);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_06);

            // This tier has five captions instead of three; nextInt(ints.length) follows whatever
            // pool size is listed.
            int[] ints = new int[]{R.string.solo_result_combo_6_1, R.string.solo_result_combo_6_2, R.string.solo_result_combo_6_3, R.string.solo_result_combo_6_4, R.string.solo_result_combo_6_5};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);

        } else if (50 <= combo && combo < 60) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_07);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_07);

            int[] ints = new int[]{R.string.solo_result_combo_7_1, R.string.solo_result_combo_7_2, R.string.solo_result_combo_7_3, R.string.solo_result_combo_7_4};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);
        } else if (60 <= combo) {
            mViewComboTextContainer.setBackgroundResource(R.drawable.solo_combo_text_bg_last);
            mViewComboImage.setImageResource(R.drawable.solo_combo_image_last);

            // Top tier pool of twelve captions for any combo of 60 or more.
            int[] ints = new int[]{R.string.solo_result_combo_last_1, R.string.solo_result_combo_last_2, R.string.solo_result_combo_last_3, R.string.solo_result_combo_last_4, R.string.solo_result_combo_last_5, R.string.solo_result_combo_last_6, R.string.solo_result_combo_last_7, R.string.solo_result_combo_last_8, R.string.solo_result_combo_last_9, R.string.solo_result_combo_last_10, R.string.solo_result_combo_last_11, R.string.solo_result_combo_last_12};
            int index = new Random().nextInt(ints.length);
            int resId = ints[index];
            mResultComboText.setText(resId);
        }
    }

    public void showComboAnimation() {

        final View container = mViewComboTextContainer;
        // Clears any running animation so a repeated bind restarts the effect rather than layering
        // on a half-finished one.
        container.clearAnimation();

        // The true argument makes the scale and rotation share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(120);

        float scaleSize = 1.76f;

        // Scales to 1.76 times size about the view's centre; with REVERSE and one repeat it grows
        // and then shrinks back.
        Animation scaleAnimation = new ScaleAnimation(1, scaleSize, 1, scaleSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setDuration(120);
        animationSet.addAnimation(scaleAnimation);

        float angle = 4.0f;

        // Rotates between -4 and +4 degrees about the centre; REVERSE with three repeats swings it
        // back and forth.
        Animation rotateAnimation = new RotateAnimation(-angle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(3);
        rotateAnimation.setDuration(5);
        animationSet.addAnimation(rotateAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation from the container once the set ends.
                container.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        container.startAnimation(animationSet);
    }
}
