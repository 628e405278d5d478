/*
 * Shows the user's bill list with pull-to-refresh and scroll-triggered paging. initData runs on
 * every onResume, on a pull-to-refresh and on a tap of the error or empty layer. It queries
 * PayManager with a null cursor, replaces the adapter's billList and switches between the content,
 * empty and error layers. loadMoreBill runs when the list reaches its end; it passes the id of the
 * last loaded bill as the cursor and appends the result. Both share the adapter's billList, and
 * every PayManager callback hands its view updates to TaskScheduler.post instead of touching views
 * directly.
 */
package com.elrinix.chang.wallet;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.pay.BillEntity;
import com.elrinix.chang.base.pay.PayManager;
import com.elrinix.chang.base.widgets.AutoLoadMoreRecycleView;
import com.elrinix.chang.base.widgets.MultiLayerSwipeRefreshLayout;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.common.util.thread.TaskScheduler;

import java.util.List;

/**
 * Des: 订单页
 **/
@RouteHostNode(host = "bill_history")
public class BillHistoryActivity extends BaseActivity implements View.OnClickListener {

    private MultiLayerSwipeRefreshLayout mSwipeRefreshLayout;
    private AutoLoadMoreRecycleView mRecyclerView;
    private BillListAdapter mAdapter;
    private TextView mErrorTitleView;
    private TextView mNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_history);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_icon).setOnClickListener(this);
        mSwipeRefreshLayout = (MultiLayerSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Starts on the content layer until the first query result picks a layer.
        mSwipeRefreshLayout.switchLayer(MultiLayerSwipeRefreshLayout.LAYER_CONTENT);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        mRecyclerView = (AutoLoadMoreRecycleView) findViewById(R.id.common_layer_id_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreBill();
            }
        });
        mAdapter = new BillListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnLayerClickListener(new MultiLayerSwipeRefreshLayout.OnLayerViewClickListener() {
            @Override
            public void onLayerViewClick(int layerType) {
                // Only the error and empty layers retry the full load; taps on the content layer
                // are ignored.
                if (MultiLayerSwipeRefreshLayout.LAYER_ERROR == layerType || MultiLayerSwipeRefreshLayout.LAYER_EMPTY == layerType) {
                    initData();
                }
            }
        });

        mErrorTitleView = (TextView) findViewById(R.id.title);
        // The error title and empty-state tip are recolored to txt_color_333, the same color the
        // footer gets when paging runs out.
        mErrorTitleView.setTextColor(getResources().getColor(R.color.txt_color_333));
        mNoDataView = (TextView) findViewById(R.id.no_data_tip);
        mNoDataView.setTextColor(getResources().getColor(R.color.txt_color_333));
    }

    private void loadMoreBill() {
        PayManager manager = PayManager.SingletonHolder.getInstance();
        BillListAdapter adapter = mAdapter;
        String lastBillNo = null;
        // The cursor is the id of the last bill shown; for example, with 20 bills it is the id at
        // index 19. With no list or an empty one it stays null, which is the same request initData
        // makes.
        if (adapter.billList != null && adapter.billList.size() > 0) {
            lastBillNo = adapter.billList.get(adapter.billList.size() - 1).getId();
        }
        manager.queryBillList(lastBillNo, new PayManager.GetBillListCallback() {
            @Override
            public void onSuccess(final List<BillEntity> bills) {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        // The loading footer is cleared before the new page is appended to the
                        // existing list.
                        mRecyclerView.completeLoadMore("");
                        mAdapter.billList.addAll(bills);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        // A failed page only ends the loading footer; the bills already shown stay
                        // as they are.
                        mRecyclerView.completeLoadMore("");
                    }
                });
            }

            @Override
            public void onNoData() {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.completeLoadMore("");
                        // The footer is recolored and then given the no-more-data text, which
                        // marks the end of paging.
                        mRecyclerView.setFootViewTxtColor(getResources().getColor(R.color.txt_color_333));
                        mRecyclerView.completeLoadMore(getResources().getString(R.string.common_tips_no_more_data));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from the first page, replacing any pages that scrolling had
        // appended.
        initData();
    }

    private void initData() {
        PayManager.GetBillListCallback callback = new PayManager.GetBillListCallback() {
            @Override
            public void onSuccess(final List<BillEntity> bills) {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        // Each callback first ends the pull-to-refresh spinner, whichever way the
                        // query turns out.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (bills == null || bills.size() == 0) {
                            mSwipeRefreshLayout.switchLayer(MultiLayerSwipeRefreshLayout.LAYER_EMPTY);
                        } else {
                            mSwipeRefreshLayout.switchLayer(MultiLayerSwipeRefreshLayout.LAYER_CONTENT);
                        }
                        // The list is replaced rather than appended, even when empty, so a
                        // following loadMoreBill sends a null cursor.
                        mAdapter.billList = bills;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.switchLayer(MultiLayerSwipeRefreshLayout.LAYER_ERROR);
                    }
                });
            }

            @Override
            public void onNoData() {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Unlike onSuccess, this leaves billList unchanged, so the adapter still
                        // holds the previous bills behind the empty layer.
                        mSwipeRefreshLayout.switchLayer(MultiLayerSwipeRefreshLayout.LAYER_EMPTY);
                    }
                });
            }
        };
        PayManager.SingletonHolder.getInstance().queryBillList(null, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        }
    }
}
