/*
 * Lists the song sheets from the server and lets the user pick them, in two modes chosen by the
 * create_room extra. In route mode, the sheet passed as albumId starts marked, and a tap finishes
 * with that sheet as "result". In create-room mode, taps toggle ids in mPicked, and the Done view,
 * enabled only while something is picked, finishes with the ids as "album_list". mPicked is shared
 * by onCreate, showPicked and onClick, and showPicked must run after each change to redraw the
 * marks.
 */
package com.elrinix.chang.songsheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.http.core.ResponseListener;
import com.elrinix.chang.songsheet.request.SongSheetRequest;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick song sheets. Opened by its route (albumId: the sheet in play, marked), a tap on a sheet
 * returns it as "result" (a list holding it). Opened before creating a room, taps pick and unpick sheets and
 * Done returns their ids as "album_list".
 */
@RouteHostNode(host = "solo_song_sheet")
public class SongSheetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by startActivityBeforeCreateRoom; a route open lacks it and so runs in single-pick
     * mode.
     */
    private static final String EXTRA_CREATE_ROOM = "create_room";

    /**
     * Ids of the picked sheets in tap order; in create-room mode this list is what Done returns.
     */
    private final ArrayList<String> mPicked = new ArrayList<>();
    private boolean mForRoom;
    private List<SongSheetEntity> mSheets;
    private LinearLayout mListView;
    private TextView mTipsView;
    private View mConfirmView;

    /** Picks the sheets of a room being created; the result carries their ids as "album_list". */
    public static void startActivityBeforeCreateRoom(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SongSheetActivity.class).putExtra(EXTRA_CREATE_ROOM, true),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_sheet);
        mForRoom = getIntent().getBooleanExtra(EXTRA_CREATE_ROOM, false);
        Bundle extra = getIntent().getBundleExtra("router_extra");
        // The route's preselected sheet is ignored in create-room mode, so that mode starts with
        // nothing picked and Done disabled.
        if (!mForRoom && extra != null && extra.getString("albumId") != null) {
            mPicked.add(extra.getString("albumId"));
        }
        ((TextView) findViewById(R.id.song_sheet_title)).setText(mForRoom ? R.string.song_sheet_room_title : R.string.song_sheet_title);
        mListView = (LinearLayout) findViewById(R.id.song_sheet_list);
        mTipsView = (TextView) findViewById(R.id.song_sheet_tips);
        mConfirmView = findViewById(R.id.song_sheet_confirm);
        mConfirmView.setVisibility(mForRoom ? View.VISIBLE : View.GONE);
        mConfirmView.setEnabled(false);
        mConfirmView.setOnClickListener(this);
        findViewById(R.id.song_sheet_back).setOnClickListener(this);
        // Sheets are requested for "room" or "solo" by mode, not secure, and answered on the main
        // thread because the callback touches views.
        new SongSheetRequest(mForRoom ? "room" : "solo").request(new ResponseListener() {
            @Override
            public void onResponse(Object sheets) {
                mSheets = (List<SongSheetEntity>) sheets;
                mTipsView.setVisibility(mSheets.isEmpty() ? View.VISIBLE : View.GONE);
                mTipsView.setText(R.string.solo_state_empty);
                for (int i = 0; i < mSheets.size(); i++) {
                    TextView item = new TextView(SongSheetActivity.this);
                    item.setId(R.id.song_sheet_item);
                    // The tag is the row's index into mSheets, which onClick uses to find the
                    // sheet; all rows share one id so onClick can tell them from the buttons.
                    item.setTag(i);
                    item.setTextSize(18);
                    item.setPadding(24, 24, 24, 24);
                    item.setOnClickListener(SongSheetActivity.this);
                    mListView.addView(item);
                }
                showPicked();
            }

            @Override
            public void onFailed(Exception e) {
                // On failure no rows are added and mSheets stays null, so no row can be tapped.
                mTipsView.setText(R.string.solo_state_error);
            }
        }, false, true);
    }

    private void showPicked() {
        // Row i shows mSheets.get(i) because rows were added in list order; a row is marked when
        // its sheet's id is in mPicked.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            String name = mSheets.get(i).albumName;
            ((TextView) mListView.getChildAt(i)).setText(mPicked.contains(mSheets.get(i).albumId)
                    ? getString(R.string.song_sheet_picked, name) : name);
        }
        mConfirmView.setEnabled(!mPicked.isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.song_sheet_confirm) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("album_list", mPicked));
        } else if (v.getId() == R.id.song_sheet_item) {
            SongSheetEntity sheet = mSheets.get((Integer) v.getTag());
            if (mForRoom) {
                // remove returns false when the id was not picked, so one tap picks and the next
                // unpicks; for example, tapping A, B, A leaves [B].
                if (!mPicked.remove(sheet.albumId)) {
                    mPicked.add(sheet.albumId);
                }
                showPicked();
                return;
            }
            ArrayList<SongSheetEntity> result = new ArrayList<>();
            result.add(sheet);
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        // Reached by Done, by back, and by a tap in route mode; back sets no result.
        finish();
    }
}
