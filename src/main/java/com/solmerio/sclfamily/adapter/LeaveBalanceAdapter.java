/*
 * Shows one row per leave balance with availed, balance, lwp, total and year values, plus a label
 * for the leave code. Rows are read from the list given to the constructor and are never changed
 * here.
 */
package com.solmerio.sclfamily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveBalanceDatum;

import java.util.List;

public class LeaveBalanceAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; getItemCount reads its current size, so the owner must notify the adapter
     * after changing it.
     */
    private final List<LeaveBalanceDatum> leaveBalances;
    private final LeaveApplicationListener listener;

    public LeaveBalanceAdapter(List<LeaveBalanceDatum> leaveBalances, LeaveApplicationListener listener) {
        this.leaveBalances=leaveBalances;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return leaveBalances.size();
    }

    public LeaveBalanceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_balance_item,parent,false);
        return new LeaveBalanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates LeaveBalanceViewHolder, so the cast holds.
        LeaveBalanceViewHolder leaveBalanceViewHolder=(LeaveBalanceViewHolder)holder;
        bindItem(leaveBalanceViewHolder,position);
    }

    public  void bindItem(LeaveBalanceViewHolder holder,final int position){

        holder.availedView.setText(leaveBalances.get(position).getAvailed());
        holder.balanceLeaveView.setText(leaveBalances.get(position).getBalanceLeave());
        holder.lwpView.setText(leaveBalances.get(position).getLWP());
        String leaveCodeString=leaveBalances.get(position).getLeaveCode();
        // Only CL, PL and TL are matched, ignoring case. Every other code falls to the else
        // branch, so for example "BL" or "sl" both show "Sick Leave".
        if(leaveCodeString.equalsIgnoreCase("CL")){
            holder.leaveCodeView.setText("Casual Leave");
        }else if(leaveCodeString.equalsIgnoreCase("PL")){
            holder.leaveCodeView.setText("Privilege Leave");
        }else if(leaveCodeString.equalsIgnoreCase("TL")){
            holder.leaveCodeView.setText("Training Leave");
        }else{
            holder.leaveCodeView.setText("Sick Leave");
        }
        holder.totalLeaveView.setText(leaveBalances.get(position).getTotal());
        holder.yearView.setText(leaveBalances.get(position).getYear());



    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses leave_balance_item.
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Finds each row's text views once, at inflation, so binding only sets their text.
     */
    public class LeaveBalanceViewHolder extends RecyclerView.ViewHolder {
        public  View rootView;
        public  TextView availedView;
        public  TextView balanceLeaveView;
        public  TextView lwpView;
        public  TextView leaveCodeView;
        public  TextView totalLeaveView;
        public  TextView yearView;

        public LeaveBalanceViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            availedView=(TextView) itemView.findViewById(R.id.availed);
            balanceLeaveView=(TextView) itemView.findViewById(R.id.balance_leave);
            lwpView=(TextView) itemView.findViewById(R.id.lwp);
            leaveCodeView=(TextView) itemView.findViewById(R.id.leave_code);
            totalLeaveView=(TextView) itemView.findViewById(R.id.total_leave);
            yearView=(TextView) itemView.findViewById(R.id.year);
        }


    }
}
