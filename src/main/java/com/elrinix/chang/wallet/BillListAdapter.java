/*
 * Lists bill entities in a RecyclerView, one inflated row per bill showing its title, amount and
 * formatted time. Callers fill billList directly. onCreateViewHolder inflates a row and caches its
 * three text views in a BillHolder, and onBindViewHolder copies one bill into them.
 */
package com.elrinix.chang.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.pay.BillEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The bills, one line each: what it was, the amount and when.
 */
public class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillHolder> {

    /**
     * Package-visible and filled by callers. After changing it, RecyclerView must be notified,
     * because nothing in this adapter calls notifyDataSetChanged.
     */
    List<BillEntity> billList = new ArrayList<>();

    private final Context mContext;

    public BillListAdapter(Context context) {
        mContext = context;
    }

    static class BillHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mAmount;
        final TextView mTime;

        BillHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.bill_title_tv);
            mAmount = itemView.findViewById(R.id.bill_amount_tv);
            mTime = itemView.findViewById(R.id.bill_time_tv);
        }
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        BillEntity bill = billList.get(position);
        holder.mTitle.setText(bill.title);
        holder.mAmount.setText(bill.amount);
        // Date reads bill.time as epoch milliseconds. A new formatter in the default locale is
        // made on every bind, with a medium date and a short time.
        holder.mTime.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(bill.time)));
    }

    @Override
    public int getItemCount() {
        return billList != null ? billList.size() : 0;
    }
}
