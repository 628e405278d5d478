/*
 * Custom layout showing six audio filter buttons, each tagged with a
 * FilterMixedAudioEffect.FilterType, of which one is shown as selected. Construction inflates the
 * layout, wires every button through a ClickListenerWrapper back to this view, and selects the
 * first button. A tap moves the selection and then forwards the tagged type to the registered
 * OnFilterItemClickListener. showAnim() plays a pop-in scale on all buttons.
 */
package com.elrinix.chang.features.solo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.elrinix.chang.R;
import com.elrinix.chang.base.click.listener.ClickListenerWrapper;
import com.elrinix.chang.base.player.audiotrack.mixed_effect.FilterMixedAudioEffect;

import java.util.ArrayList;
import java.util.List;

public class AudioFiltersView extends FrameLayout implements View.OnClickListener {

    /**
     * Buttons in inflation order; index 0 is the NORMAL filter, which reset() relies on.
     */
    private List<View> mFilterViews = new ArrayList<>();

    private OnFilterItemClickListener mItemClickListener;

    public AudioFiltersView(Context context) {
        super(context);
        init();
    }

    public AudioFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioFiltersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioFiltersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the six buttons and their tags are set up however the view
     * is created. The inflated layout must contain all six ids, or findViewById returns null and
     * the following setTag call throws.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.solo_audio_filter, this);
        View filterSource = findViewById(R.id.filter_source);
        filterSource.setTag(FilterMixedAudioEffect.FilterType.NORMAL);
        filterSource.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterSource);

        View filterSoft = findViewById(R.id.filter_soft);
        filterSoft.setTag(FilterMixedAudioEffect.FilterType.SWEET);
        filterSoft.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterSoft);

        View filterFull = findViewById(R.id.filter_full);
        filterFull.setTag(FilterMixedAudioEffect.FilterType.FULL);
        filterFull.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterFull);

        View filterBath = findViewById(R.id.filter_bath);
        filterBath.setTag(FilterMixedAudioEffect.FilterType.BATH);
        filterBath.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterBath);

        View filterKTV = findViewById(R.id.filter_ktv);
        filterKTV.setTag(FilterMixedAudioEffect.FilterType.KTV);
        filterKTV.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterKTV);

        View filterLocale = findViewById(R.id.filter_locale);
        filterLocale.setTag(FilterMixedAudioEffect.FilterType.LOCALE);
        filterLocale.setOnClickListener(new ClickListenerWrapper(this));
        mFilterViews.add(filterLocale);

        // Highlights the NORMAL button so a fresh view starts on that filter.
        reset();
    }

    public void showAnim() {
        for (final View filterView : mFilterViews) {
            if (filterView != null) {
                // Scales from 0 to full size about the view's centre over 300 ms; each button gets
                // its own animation, so all of them run at once.
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Detaches the finished animation from the view.
                        filterView.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                filterView.startAnimation(animation);
            }
        }
    }

    /**
     * Only moves the highlight; the listener is not notified, so no filter change is reported.
     */
    public void reset() {
        setViewSelected(mFilterViews.get(0));
    }

    @Override
    public void onClick(View v) {
        // Only views carrying a FilterType tag react. The highlight changes before the listener
        // hears of it, and with no listener set the tap just moves the selection.
        if (v != null && v.getTag() != null && v.getTag() instanceof FilterMixedAudioEffect.FilterType) {
            setViewSelected(v);
            if (mItemClickListener != null) {
                mItemClickListener.onFilterSelected((FilterMixedAudioEffect.FilterType) v.getTag());
            }
        }
    }

    /**
     * Clears every button and then selects v, so at most one list button is highlighted; v is
     * expected to be one of mFilterViews.
     */
    private void setViewSelected(View v) {
        for (View view : mFilterViews) {
            view.setSelected(false);
        }
        v.setSelected(true);
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
