/*
 * Shows a picker for one ChordInstruments: a row of categories (tones), a row with the play styles
 * of the chosen category, and a playback-speed bar. The results go out through
 * InstrumentSetActionListener. The constructor picks a starting selection from shared preferences,
 * then from the isDefault flags, then from the first entries. Both adapters read the shared
 * selectedCategory and selectedPlayStyle fields, and each tap rewrites these fields and rebinds
 * the rows. A tap on a category or play style that is not ready starts a SoloConfigManager load
 * whose callbacks update that row on the UI thread. A tap on a ready item changes the selection,
 * refreshes the tempo bar and saves the choice. On dismiss, the selection is saved and reported
 * only when the server config marks the instrument usable and the chosen category is downloaded.
 */
package com.elrinix.chang.features.solo.accompaniment.select;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.Predicate;
import com.elrinix.chang.base.widgets.CircleProgressBar;
import com.elrinix.chang.features.solo.SoloStatTracker;
import com.elrinix.chang.features.solo.accompaniment.midiplayer.data.DataLoader;
import com.elrinix.chang.features.solo.accompaniment.midiplayer.data.effect.AudioEffectManagerFactory;
import com.elrinix.chang.features.solo.config.IConfigResourceLoadListener;
import com.elrinix.chang.features.solo.config.SoloConfigManager;
import com.elrinix.chang.features.solo.config.pojo.Category;
import com.elrinix.chang.features.solo.config.pojo.ChordInstruments;
import com.elrinix.chang.features.solo.config.pojo.ChordNewFlagBean;
import com.elrinix.chang.features.solo.config.pojo.ChordPlayInfo;
import com.elrinix.chang.features.solo.config.pojo.PlayStyle;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.share.ShareContentLayout;
import com.elrinix.chang.share.ShareDialog;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.thread.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements ScaleChangeListener so the speed bar reports changes to onScaleChange.
 * setTempoEnabled uses scaleSeekBar and playSpeedTitleView, which initViews assigns, so
 * updateInstruments and the tap handlers depend on initViews having run first.
 */
public final class InstrumentSettingDialog extends BaseInstrumentDialog implements ScaleSeekBar.ScaleChangeListener {

    /**
     * May be null; every call site checks it before use.
     */
    public InstrumentSetActionListener actionListener;
    /**
     * Package-private so the share-unlock callback can rebind category rows through the captured
     * dialog reference.
     */
    CategoryAdapter categoryAdapter;
    /**
     * The current selection, shared by both adapters, both click handlers, saveSelection and the
     * DataLoader speed key. It stays null when the instrument has no categories list.
     */
    private Category selectedCategory;
    /**
     * Stays null when the selected category has no playStyle list. PlayStyleAdapter then reports
     * zero rows and the tempo bar is disabled.
     */
    private PlayStyle selectedPlayStyle;
    /**
     * Replaced only by updateInstruments, and only when the new instrument id differs.
     */
    private ChordInstruments instruments;

    /**
     * View references are null until initViews assigns them.
     */
    private View topPaddingView;
    private TextView playSpeedTitleView;
    private ScaleSeekBar scaleSeekBar;
    private ViewGroup tempoAdjustView;
    private LinearLayout filterWaveLayout;
    private SeekBar filterWaveSeekBar;

    private RecyclerView toneListView;
    private RecyclerView playModeListView;
    private TextView toneTitleView;
    private TextView playModeTitleView;
    private PlayStyleAdapter playStyleAdapter;
    /**
     * Guards the one-time SelectionViewUpdater call that show() schedules. dismiss and a
     * successful category tap clear it, so the delayed task does not repeat work already done or
     * touch a closed dialog.
     */
    private boolean firstShowPending = true;

    /**
     * Height of the transparent strip above the content that dismisses on tap, also subtracted in
     * setTopOffset.
     */
    private int topPaddingPx;
    /**
     * Handed to the ShareDialog opened when a locked category is tapped.
     */
    public String shareId;
    /**
     * Used only for the speed-change stat event; while it is null, onScaleChange skips the event.
     */
    private SongInfo songInfo;

    public InstrumentSettingDialog(@NonNull Context context, @NonNull ChordInstruments instruments) {
        super(context);
        this.instruments = instruments;
        // Must be set before setTopOffset(0) below, because the override subtracts it. With a
        // value of 240 px, the base class receives -240.
        topPaddingPx = DensityUtil.dpToPx(80.0F);
        initSelection();
        setTopOffset(0);
    }

    /**
     * Resolves the starting selection in order: the "categoryId:playStyleId" string saved under
     * the instrument id, then the first entry flagged isDefault, then the first entry. It returns
     * with nothing selected when categories is null, and isSelectionReady then reports false.
     */
    private void initSelection() {
        if (instruments.categories == null) {
            return;
        }
        Context context = AppContextHolder.getAppContext();
        // saveSelection writes this value. For example, "c1:p3" splits into category id c1 and
        // play style id p3.
        String saved = SharedPreferenceHelper.getInstance(context).getString(instruments.id);
        if (!TextUtils.isEmpty(saved)) {
            String[] parts = saved.split(":");
            String categoryId = parts[0];
            String playStyleId = parts[1];
            if (this.instruments.categories != null) {
                Iterator<Category> iterator = this.instruments.categories.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Category category = iterator.next();
                    if (TextUtils.equals(category.id, categoryId)) {
                        selectedCategory = category;
                        break;
                    }
                }
            }
            // The saved play style is looked up only inside the saved category. If that category
            // no longer exists, the saved style id is ignored and the defaults below apply.
            if (selectedCategory != null && selectedCategory.playStyle != null) {
                Iterator<PlayStyle> iterator = selectedCategory.playStyle.iterator();
                while (iterator.hasNext()) {
                    PlayStyle playStyle = iterator.next();
                    if (TextUtils.equals(playStyle.id, playStyleId)) {
                        selectedPlayStyle = playStyle;
                        break;
                    }
                }
            }
        }

        // Reached both when nothing was saved and when the saved category id matches no current
        // category.
        if (selectedCategory == null) {
            Iterator<Category> iterator = this.instruments.categories.iterator();
            while (iterator.hasNext()) {
                Category category = iterator.next();
                if (category.isDefault) {
                    selectedCategory = category;
                    break;
                }
            }
        }
        if (selectedCategory == null) {
            selectedCategory = this.instruments.categories.get(0);
        }

        // Also covers a saved play style id that no longer exists in the category.
        if (selectedPlayStyle == null && selectedCategory.playStyle != null) {
            Iterator<PlayStyle> iterator = selectedCategory.playStyle.iterator();
            while (iterator.hasNext()) {
                PlayStyle playStyle = iterator.next();
                if (playStyle.isDefault) {
                    selectedPlayStyle = playStyle;
                    break;
                }
            }
        }

        // Skipped when the category has no playStyle list, which leaves selectedPlayStyle null.
        if (selectedPlayStyle == null && selectedCategory.playStyle != null) {
            selectedPlayStyle = selectedCategory.playStyle.get(0);
        }
    }

    /**
     * True once both a category and a play style were resolved.
     */
    public boolean isSelectionReady() {
        return selectedPlayStyle != null && selectedCategory != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_instrument_setting_layout;
    }

    /**
     * songInfo is recorded even when the instrument id is unchanged. A same-id call keeps the
     * current selection. A different id clears the selection and reruns initSelection, so the new
     * instrument's saved choice applies.
     */
    public void updateInstruments(ChordInstruments newInstruments, SongInfo songInfo) {
        this.songInfo = songInfo;
        if (TextUtils.equals(this.instruments.id, newInstruments.id)) {
            return;
        }
        this.instruments = newInstruments;
        this.selectedCategory = null;
        this.selectedPlayStyle = null;
        initSelection();
        // The adapters are null until initViews runs. Otherwise both rebind, because the category
        // list and the play style list may both change.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (playStyleAdapter != null) {
            playStyleAdapter.notifyDataSetChanged();
        }
        // Resyncs the speed bar and the DataLoader speed entry for the new selection's key.
        if (selectedPlayStyle != null) {
            setTempoEnabled(selectedPlayStyle.enableTempo);
        } else {
            setTempoEnabled(false);
        }
    }

    @Override
    public void initViews() {
        topPaddingView = findViewById(R.id.top_padding_view);
        // Sizes the dismiss strip from code to the 80 dp computed in the constructor.
        topPaddingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topPaddingPx));
        topPaddingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toneTitleView = findViewById(R.id.title_tone_tv);
        toneListView = findViewById(R.id.tone_listview);
        playModeTitleView = findViewById(R.id.title_playmode_tv);
        playModeListView = findViewById(R.id.play_mode_listview);
        tempoAdjustView = findViewById(R.id.lin_adjust_tempo);
        playSpeedTitleView = findViewById(R.id.title_playspeed_tv);
        scaleSeekBar = findViewById(R.id.scale_seekbar);
        filterWaveLayout = findViewById(R.id.filter_wave_layout);
        filterWaveSeekBar = findViewById(R.id.filter_wave_seekbar);

        // Both lists scroll horizontally, one for categories and one for play styles.
        toneListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        playModeListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        categoryAdapter = new CategoryAdapter();
        toneListView.setAdapter(categoryAdapter);

        playStyleAdapter = new PlayStyleAdapter();
        playModeListView.setAdapter(playStyleAdapter);

        scaleSeekBar.setScaleChangeListener(this);

        // Sets the starting bar position and also writes the speed for the current key into
        // DataLoader.
        if (selectedPlayStyle != null) {
            setTempoEnabled(selectedPlayStyle.enableTempo);
        } else {
            setTempoEnabled(false);
        }

        // The speed row is visible only for the TRITON effect strategy. setTempoEnabled above
        // still runs either way, so a speed is written for the key even when the row is hidden.
        if (DataLoader.getInstance().effectHolder.effectManager.getStrategyName() == AudioEffectManagerFactory.Strategy.TRITON) {
            tempoAdjustView.setVisibility(View.VISIBLE);
        } else {
            tempoAdjustView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the instrument by id in SoloConfigManager's instruments. It counts as usable if it
     * is isAvailable, or failing that if any of its categories passes isCategoryReady. If it is
     * missing or unusable, or the selection is incomplete, nothing is saved and no callback fires.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        boolean configOk;
        SoloConfigManager configManager = SoloConfigManager.getInstance();
        final String instrumentId = instruments.id;
        // CollectionUtil.find returns the first instrument whose id equals the dialog's instrument
        // id, or null as the check below handles.
        ChordInstruments serverInstrument = CollectionUtil.find(configManager.instruments, new Predicate<ChordInstruments>() {
            @Override
            public final boolean apply(ChordInstruments input) {
                return TextUtils.equals(input.id, instrumentId);
            }
        });
        if (serverInstrument == null) {
            configOk = false;
        } else {
            if (serverInstrument.isAvailable) {
                configOk = true;
            } else {
                List<Category> categories = serverInstrument.categories;
                configOk = false;
                if (categories != null) {
                    Iterator<Category> iterator = categories.iterator();
                    while (iterator.hasNext()) {
                        if (SoloConfigManager.isCategoryReady(serverInstrument, iterator.next())) {
                            configOk = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!configOk) {
            return;
        }
        if (selectedCategory == null || selectedPlayStyle == null) {
            return;
        }
        // Only a downloaded category is saved and reported, so a category still loading does not
        // become the remembered choice.
        if (SoloConfigManager.getInstance().isCategoryDownloaded(instruments.id, selectedCategory.id)) {
            saveSelection();

            if (actionListener != null) {
                actionListener.onDismissResult(buildPlayInfo(selectedCategory, selectedPlayStyle));
            }
        }
    }

    /**
     * Stores the tempo factor for the current selection's DataLoader key. For example, progress 75
     * becomes 1.25. Then, when songInfo is set, it sends a click stat with the song, instrument,
     * category, play style and speed.
     */
    @Override
    public void onScaleChange(int progress) {
        String cacheKey = DataLoader.buildKey(instruments, selectedCategory, selectedPlayStyle);
        DataLoader.getInstance().setSpeed(cacheKey, progressToSpeed(progress));
        if (songInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("song_id", songInfo.getId());
            map.put("prd_id", songInfo.getAudioId());
            map.put("instrument_id", instruments.id);
            map.put("instrument_name", instruments.name);

            if (selectedCategory != null) {
                map.put("category_id", selectedCategory.id);
                map.put("category_name", selectedCategory.name);
            }

            if (selectedPlayStyle != null) {
                map.put("play_style_id", selectedPlayStyle.id);
                map.put("play_style_name", selectedPlayStyle.title);
            }

            // The speed is sent as text, for example "1.25" or "0.9".
            map.put("speed", progressToSpeed(progress) + "");
            SoloStatTracker.statClick("solo", "yaya.solo_sing_instrument_detail.opt.change_speed", map);
        }

    }

    /**
     * Example: with topPaddingPx at 240, a requested offset of 300 reaches the base class as 60.
     */
    @Override
    public void setTopOffset(int topOffset) {
        // dialog的top offset需要扣除顶部的留白
        super.setTopOffset(topOffset - topPaddingPx);
    }

    @Override
    public void show() {
        super.show();
        // Runs 1000 ms after showing. It rechecks that the dialog is still showing, the views
        // exist and firstShowPending is still set, because a dismiss or a category tap in that
        // second clears the flag.
        TaskScheduler.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                if (firstShowPending && instruments != null && selectedCategory != null
                        && toneTitleView != null && isShowing()) {
                    firstShowPending = false;
                    SelectionViewUpdater.update(AppContextHolder.getTopActivity(), instruments, selectedCategory, toneTitleView, playModeTitleView);
                }
            }
        }, 1000L);
    }

    /**
     * Clearing the flag first turns a still-pending delayed task from show() into a no-op.
     */
    @Override
    public void dismiss() {
        firstShowPending = false;
        super.dismiss();
    }

    /**
     * Writes up to three entries: instrument id to "categoryId:playStyleId" (read by
     * initSelection), instrument id plus category id to the play style id (read when a category is
     * tapped), and the full selection key to the bar progress. Callers make sure both selections
     * are set, since the first two writes dereference them.
     */
    private void saveSelection() {
        SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).putString(instruments.id, selectedCategory.id + ":" + selectedPlayStyle.id);
        SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).putString(instruments.id + selectedCategory.id, selectedPlayStyle.id);

        // Progress is stored only while the bar is enabled. A disabled bar sits at 50 for speed
        // 1.0, and that position is not saved.
        if (scaleSeekBar != null && scaleSeekBar.getEnable()) {
            String key = selectionKey();
            if (key != null) {
                SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).putInt(key, scaleSeekBar.getProgress());
            }
        }
    }

    /**
     * Joins the three ids with no separator. For example, "g1", "c2" and "p3" give "g1c2p3". It
     * returns null if any part is missing.
     */
    private String selectionKey() {
        if (instruments == null || selectedCategory == null || selectedPlayStyle == null) {
            return null;
        }
        return instruments.id + selectedCategory.id + selectedPlayStyle.id;
    }

    /**
     * Always builds from the current instruments field, which updateInstruments may have replaced.
     */
    private ChordPlayInfo buildPlayInfo(Category selectedCategory, PlayStyle selectedPlayStyle) {
        return ChordPlayInfo.create(instruments, selectedCategory, selectedPlayStyle);
    }

    /**
     * When enabled, it reads the stored speed for the current key, moves the bar to match and
     * writes the value back. For example, a stored 0.9 gives progress 25. When disabled, it forces
     * 1.0 (progress 50) for the key and dims the speed title.
     */
    private void setTempoEnabled(boolean enabled) {
        scaleSeekBar.setEnable(enabled);
        if (enabled) {
            playSpeedTitleView.setTextColor(getColor(R.color.white));
            String cacheKey = DataLoader.buildKey(instruments, selectedCategory, selectedPlayStyle);
            float value = DataLoader.getInstance().getSpeed(cacheKey);
            scaleSeekBar.setProgress(speedToProgress(value));
            DataLoader.getInstance().setSpeed(cacheKey, value);
        } else {
            scaleSeekBar.setProgress(speedToProgress(1.0f));
            String cacheKey = DataLoader.buildKey(instruments, selectedCategory, selectedPlayStyle);
            DataLoader.getInstance().setSpeed(cacheKey, 1.0f);
            playSpeedTitleView.setTextColor(getColor(R.color.white_50_alpha));
        }
    }

    /**
     * Maps the five supported speeds onto seek-bar stops 25 apart, using exact float comparison.
     * Any other speed, for example 1.1, falls back to the middle stop 50.
     */
    private static int speedToProgress(float speed) {
        int progress = 50;
        if (speed == 0.75f) {
            progress = 0;
        } else if (speed == 0.9f) {
            progress = 25;
        } else if (speed == 1.0f) {
            progress = 50;
        } else if (speed == 1.25f) {
            progress = 75;
        } else if (speed == 1.5f) {
            progress = 100;
        }
        return progress;
    }

    /**
     * The inverse of speedToProgress. A progress value between stops, for example 30, gives the
     * neutral 1.0.
     */
    private static float progressToSpeed(int progress) {
        float tempo = 1.0f;
        if (progress == 0) {
            tempo = 0.75f;
        } else if (progress == 25) {
            tempo = 0.9f;
        } else if (progress == 50) {
            tempo = 1.0f;
        } else if (progress == 75) {
            tempo = 1.25f;
        } else if (progress == 100) {
            tempo = 1.5f;
        }
        return tempo;
    }

    /**
     * onDismissResult fires on dismiss only when the config and download checks pass. The other two
     * callbacks fire on each successful tap.
     */
    public interface InstrumentSetActionListener {
        /**
         * Receives a play info built from the instrument, category and play style selected when
         * the dialog closes.
         */
        void onDismissResult(ChordPlayInfo selectedPlayInfo);

        void onCategorySelect(ChordPlayInfo selectedPlayInfo);

        void onPlayModeSelect(ChordPlayInfo selectedPlayInfo);
    }

    /**
     * Binds one row per entry in instruments.categories. It picks the icon source and the status
     * display from the lock flag, download state and current selection.
     */
    final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View rootView = layoutInflater.inflate(R.layout.item_instrument_tone_layout, viewGroup, false);

            return new CategoryViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            // The adapter position is used directly as the index into categories, the same list
            // getItemCount counts.
            Category category = instruments.categories.get(position);
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
            categoryViewHolder.category = category;
            categoryViewHolder.toneNameView.setText(category.name);
            // Picks the icon source. An empty icon gets the plain oval. An icon starting with
            // "http" is loaded remotely, with the oval as both placeholder and error image.
            // Anything else is treated as a local drawable name, and a resource id of 0 (not
            // found) falls back to the oval.
            if (TextUtils.isEmpty(category.icon)) {
                categoryViewHolder.toneIcon.setImageResource(R.drawable.shape_oval_22_1affffff);

            } else if (category.icon.startsWith("http")) {
                Drawable placeholder;
                // Context.getDrawable(int) exists from API 21 (LOLLIPOP), so older devices go
                // through Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    placeholder = getContext().getDrawable(R.drawable.shape_oval_22_1affffff);
                } else {
                    placeholder = getContext().getResources().getDrawable(R.drawable.shape_oval_22_1affffff);
                }
                ImageLoadBuilder.load(category.icon).with(getContext()).circleCrop().placeholder(placeholder).error(placeholder).into(categoryViewHolder.toneIcon, null);
            } else {
                String imgName = InstrumentItemView.getLocalImgName(category.icon);
                int res = InstrumentItemView.getDrawableResIdByName(getContext(), imgName);
                if (res != 0) {
                    ImageLoadBuilder.load(Integer.valueOf(res)).circleCrop().with(getContext()).into(categoryViewHolder.toneIcon, null);
                } else {
                    ImageLoadBuilder.load(Integer.valueOf(R.drawable.shape_oval_22_1affffff)).with(getContext()).circleCrop().into(categoryViewHolder.toneIcon, null);
                }
            }

            boolean downloaded = SoloConfigManager.getInstance().isCategoryDownloaded(instruments.id, categoryViewHolder.category.id);
            // "is_unlock" is one app-wide flag, not stored per category. Once any share click sets
            // it, every shareUnlock category shows as unlocked.
            boolean shareUnlock = SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).getBoolean("is_unlock", false);
            // The lock state is checked before the download state, so a locked category shows the
            // lock icon and is never highlighted, even if it is downloaded.
            if (categoryViewHolder.category.shareUnlock && !shareUnlock) {
                categoryViewHolder.statusIcon.setImageResource(R.drawable.share_lock_ic);
                categoryViewHolder.statusIcon.setVisibility(View.VISIBLE);
                categoryViewHolder.loadingBar.setVisibility(View.GONE);
                categoryViewHolder.toneIcon.setBackgroundResource(R.color.transparent);
                categoryViewHolder.toneNameView.setTextColor(getColor(R.color.white_75));
            } else if (!downloaded) {
                categoryViewHolder.statusIcon.setVisibility(View.VISIBLE);
                categoryViewHolder.statusIcon.setImageResource(R.drawable.ismt_down_state_ic);
                categoryViewHolder.loadingBar.setVisibility(View.GONE);
                categoryViewHolder.toneIcon.setBackgroundResource(R.color.transparent);
                categoryViewHolder.toneNameView.setTextColor(getColor(R.color.white_75));
            } else { // 判断选中态
                categoryViewHolder.statusIcon.setVisibility(View.GONE);
                categoryViewHolder.loadingBar.setVisibility(View.GONE);
                // The highlight needs a downloaded category whose id equals the selected category
                // id.
                if (selectedCategory != null && TextUtils.equals(category.id, selectedCategory.id)) {
                    categoryViewHolder.toneIcon.setBackgroundResource(R.drawable.shape_circle_f7c402);
                    categoryViewHolder.toneNameView.setTextColor(getColor(R.color.color_f7c402));
                } else {
                    categoryViewHolder.toneIcon.setBackgroundResource(R.color.transparent);
                    categoryViewHolder.toneNameView.setTextColor(getColor(R.color.white_75));
                }
            }

            // 新音色标记
            SoloConfigManager configManager = SoloConfigManager.getInstance();
            ChordNewFlagBean newFlag;
            // newFlagMap is keyed by instrument id. Short-circuit evaluation means the map is read
            // only when it is non-null, and isNewCategory is called only when an entry exists.
            boolean isNew = configManager.newFlagMap != null
                    && (newFlag = configManager.newFlagMap.get(instruments.id)) != null
                    && newFlag.isNewCategory(categoryViewHolder.category.id);
            if (isNew) {
                categoryViewHolder.newSignView.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.newSignView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // updateInstruments calls notifyDataSetChanged after swapping instruments, so this
            // count and the bound rows follow the new list.
            return instruments.categories.size();
        }
    }

    /**
     * category is set on each bind and read by onClick, so a tap acts on whatever category the row
     * shows at that moment.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Category category;
        TextView toneNameView;
        ImageView toneIcon;
        ImageView statusIcon;
        CircleProgressBar loadingBar;
        View newSignView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            toneIcon = itemView.findViewById(R.id.tone_icon);
            toneNameView = itemView.findViewById(R.id.tone_name);
            statusIcon = itemView.findViewById(R.id.status_icon);
            loadingBar = itemView.findViewById(R.id.circle_loading_pb);
            newSignView = itemView.findViewById(R.id.new_sign_ic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final boolean isUnlock = SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).getBoolean("is_unlock", false);
            if (category.shareUnlock && !isUnlock) {
                // Captured so the anonymous share listener can reach the outer dialog's shareId,
                // context and adapter.
                final InstrumentSettingDialog dialog = InstrumentSettingDialog.this;
                final ShareDialog shareDialog = new ShareDialog(AppContextHolder.getTopActivity());
                shareDialog.shareId = dialog.shareId;
                String title = dialog.getContext().getResources().getString(R.string.guitar_share_outside_title);
                String user = AccountManager.getInstance().getNickname();
                // A missing nickname becomes an empty string before it is formatted into the share
                // text.
                user = TextUtils.isEmpty(user) ? "" : user;
                String content = dialog.getContext().getResources().getString(R.string.guitar_share_outside_content, user);
                String url = dialog.getContext().getResources().getString(R.string.changya_guitar_url);
                String imageUrl = AccountManager.getInstance().getCurrentAccount().getAvatarUrl();
                shareDialog.setShareContent(url, title, content, imageUrl);
                shareDialog.show();
                shareDialog.setStatInfo("solo", "yaya.solo_sing_unlock.opt.shareto");
                // Set after show(). A click on any share channel sets the unlock flag, closes the
                // share dialog and rebinds the category rows so their lock icons clear.
                shareDialog.shareClickListener = new ShareContentLayout.IShareClickListener() {
                    @Override
                    public final void onShareClick(int shareChannel) {
                        SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).putBoolean("is_unlock", true);
                        shareDialog.dismiss();
                        if (dialog.categoryAdapter != null) {
                            dialog.categoryAdapter.notifyDataSetChanged();
                        }
                    }
                };
                // This stat fires on every locked tap, whether or not the user goes on to share.
                Map<String, String> utArgs = new HashMap<>();
                utArgs.put("spm", "yaya.solo_sing_unlock.opt.unlock");
                StatTracker.commitEvent("solo", "2101", utArgs);
            } else if (SoloConfigManager.getInstance().isCategoryDownloaded(instruments.id, category.id)) {
                selectedCategory = category;
                // Restores the play style last used with this category, which saveSelection stored
                // under instrument id plus category id.
                String key = selectedCategory != null ? SharedPreferenceHelper.getInstance(AppContextHolder.getAppContext()).getString(instruments.id + selectedCategory.id, null) : null;
                PlayStyle playStyle = null;
                if (key != null) {
                    // Matches the stored id against this category's play styles. A stale id finds
                    // nothing and falls through to the isDefault search.
                    Iterator<PlayStyle> iterator = selectedCategory.playStyle.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        PlayStyle style = iterator.next();
                        if (TextUtils.equals(key, style.id)) {
                            playStyle = style;
                            break;
                        }
                    }
                }
                if (playStyle == null) {
                    Iterator<PlayStyle> iterator = selectedCategory.playStyle.iterator();
                    while (iterator.hasNext()) {
                        PlayStyle style = iterator.next();
                        if (style.isDefault) {
                            playStyle = style;
                            break;
                        }
                    }
                }
                if (playStyle == null) {
                    playStyle = selectedCategory.playStyle.get(0);
                }

                selectedPlayStyle = playStyle;
                List<String> list = new ArrayList<>();
                list.add(category.id);
                // Reports this single category as seen to SoloConfigManager for this instrument.
                SoloConfigManager.getInstance().markCategoriesSeen(instruments.id, list);

                // Both lists rebind: the highlight moves to the tapped category, and the play
                // style row now shows this category's styles.
                categoryAdapter.notifyDataSetChanged();
                playStyleAdapter.notifyDataSetChanged();
                if (actionListener != null) {
                    actionListener.onCategorySelect(buildPlayInfo(selectedCategory, selectedPlayStyle));
                }
                if (selectedPlayStyle != null) {
                    setTempoEnabled(selectedPlayStyle.enableTempo);
                } else {
                    setTempoEnabled(false);
                }
                // Saving here means the next dialog for this instrument opens on this category and
                // style.
                saveSelection();

                // Clearing the flag stops the delayed first-show task from calling
                // SelectionViewUpdater a second time.
                firstShowPending = false;
                SelectionViewUpdater.update(AppContextHolder.getTopActivity(), instruments, selectedCategory, toneTitleView, playModeTitleView);
            } else {
                // Each callback acts only when the reported category id equals this row's category
                // id, and it moves to the UI thread before touching views.
                SoloConfigManager.getInstance().loadCategory(instruments.id, category.id, new IConfigResourceLoadListener() {
                    @Override
                    public final void onDownloaded(ChordPlayInfo chordPlayInfo) {
                    }

                    @Override
                    public final void onStartLoad(ChordPlayInfo chordPlayInfo) {
                        if (TextUtils.equals(category.id, chordPlayInfo.category)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (statusIcon != null) {
                                        statusIcon.setVisibility(View.GONE);
                                    }
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onReady(ChordPlayInfo chordPlayInfo) {
                    }

                    @Override
                    public final void onFinishDownload(ChordPlayInfo chordPlayInfo) {
                        // Hides the spinner and rebinds every category row, so bind recomputes the
                        // downloaded state and swaps the status icon. The selection does not
                        // change.
                        if (TextUtils.equals(category.id, chordPlayInfo.category)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public final void onDownloadProgress(long downSize, long totalSize) {
                    }

                    @Override
                    public final void onError(ChordPlayInfo chordPlayInfo) {
                        // Shows the status icon again so the row can be retried.
                        if (TextUtils.equals(category.id, chordPlayInfo.category)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (statusIcon != null) {
                                        statusIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Lists the play styles of selectedCategory. It reports zero rows when there is no category or
     * it has no playStyle list.
     */
    final class PlayStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View rootView = layoutInflater.inflate(R.layout.item_instrument_playmode_layout, viewGroup, false);

            return new PlayModeViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            PlayModeViewHolder playModeViewHolder = (PlayModeViewHolder) viewHolder;

            PlayStyle playStyle = selectedCategory.playStyle.get(position);
            playModeViewHolder.playStyle = playStyle;
            playModeViewHolder.playModeText.setText(playStyle.title);

            // Cached in the holder so onClick can check readiness and start a load with the same
            // play info.
            playModeViewHolder.chordPlayInfo = buildPlayInfo(selectedCategory, playModeViewHolder.playStyle);

            // The highlight needs the style to be ready as well as selected. A selected style that
            // is not yet ready shows unselected.
            playModeViewHolder.ready = SoloConfigManager.isPlayInfoReady(playModeViewHolder.chordPlayInfo);
            if (!playModeViewHolder.ready) {
                playModeViewHolder.statusIcon.setVisibility(View.VISIBLE);
                playModeViewHolder.loadingBar.setVisibility(View.GONE);
            } else {
                playModeViewHolder.statusIcon.setVisibility(View.GONE);
                playModeViewHolder.loadingBar.setVisibility(View.GONE);
            }

            if (playModeViewHolder.ready && selectedPlayStyle != null && TextUtils.equals(playStyle.id, selectedPlayStyle.id)) {
                playModeViewHolder.itemView.setBackgroundResource(R.drawable.bg_12_f7c402);
                playModeViewHolder.playModeText.setTextColor(getColor(R.color.color_333333));
            } else {
                playModeViewHolder.itemView.setBackgroundResource(R.drawable.bg_12_333333);
                playModeViewHolder.playModeText.setTextColor(getColor(R.color.white_50_alpha));
            }
        }

        @Override
        public int getItemCount() {
            if (selectedCategory == null) {
                return 0;
            }
            if (selectedCategory.playStyle == null) {
                return 0;
            }
            return selectedCategory.playStyle.size();
        }
    }

    /**
     * playStyle, ready and chordPlayInfo are refreshed on each bind and read by onClick.
     */
    final class PlayModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PlayStyle playStyle;
        TextView playModeText;
        ImageView statusIcon;
        CircleProgressBar loadingBar;
        boolean ready = false;
        ChordPlayInfo chordPlayInfo;

        public PlayModeViewHolder(View itemView) {
            super(itemView);
            playModeText = itemView.findViewById(R.id.play_mode_tv);
            statusIcon = itemView.findViewById(R.id.status_ic_iv);
            loadingBar = itemView.findViewById(R.id.circle_loading_pb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rechecked on tap, because a download may have finished since this row was bound.
            ready = SoloConfigManager.isPlayInfoReady(chordPlayInfo);
            if (!ready) {
                // Each callback acts only when the reported play style id equals this row's play
                // style id. A failure also shows the download-failed toast.
                SoloConfigManager.getInstance().loadPlayInfo(chordPlayInfo, new IConfigResourceLoadListener() {
                    @Override
                    public final void onStartLoad(ChordPlayInfo reportedInfo) {
                        if (TextUtils.equals(reportedInfo.playStyle, playStyle.id)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (statusIcon != null) {
                                        statusIcon.setVisibility(View.GONE);
                                    }
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onDownloaded(ChordPlayInfo reportedInfo) {
                    }

                    @Override
                    public final void onError(ChordPlayInfo reportedInfo) {
                        if (TextUtils.equals(reportedInfo.playStyle, playStyle.id)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (statusIcon != null) {
                                        statusIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                    ToastUtil.show(getContext().getString(R.string.instru_download_fail));
                                }
                            });
                        }
                    }

                    @Override
                    public final void onFinishDownload(ChordPlayInfo reportedInfo) {
                        if (TextUtils.equals(reportedInfo.playStyle, playStyle.id)) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The rebind lets bind recompute readiness and hide the status
                                    // icon. It runs only when the loading bar exists, and it does
                                    // not change the selection.
                                    if (loadingBar != null) {
                                        loadingBar.setVisibility(View.GONE);
                                        playStyleAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onReady(ChordPlayInfo reportedInfo) {
                    }

                    @Override
                    public final void onDownloadProgress(long downSize, long totalSize) {
                    }
                });
            } else {
                // A ready style becomes the selection. The list rebinds to move the highlight, the
                // tempo bar follows the style's enableTempo, the listener is told and the choice
                // is saved.
                selectedPlayStyle = playStyle;
                playStyleAdapter.notifyDataSetChanged();
                if (selectedPlayStyle != null) {
                    setTempoEnabled(selectedPlayStyle.enableTempo);
                }

                if (actionListener != null) {
                    actionListener.onPlayModeSelect(buildPlayInfo(selectedCategory, playStyle));
                }
                saveSelection();
            }
        }
    }
}
