/*
 * Lists leave applications with their type code, reason, reformatted start and end dates and day
 * count. A tap on a row passes that row's datum to the selection listener. The list comes from the
 * constructor and this adapter never modifies it.
 */
package com.solmerio.sclfamily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LeaveDataAdapter extends RecyclerView.Adapter {
    private LeaveApplicationListener selectionListener;
    /**
     * The empty ArrayList is always replaced by the constructor's list, so it only serves before
     * assignment.
     */
    private List<LeaveApplicationDatum> leaveApplications=new ArrayList<>();

    public LeaveDataAdapter(List<LeaveApplicationDatum> leaveApplications, LeaveApplicationListener selectionListener) {
        this.leaveApplications=leaveApplications;
        this.selectionListener=selectionListener;
    }

    @Override
    public int getItemCount() {
        return leaveApplications.size();
    }

    public LeaveDataViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_data_item,parent,false);
        return new LeaveDataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeaveDataViewHolder leaveDataViewHolder=(LeaveDataViewHolder)holder;
        // onCreateViewHolder only creates LeaveDataViewHolder, so the cast holds.
        bindItem(leaveDataViewHolder,position);
    }

    public  void bindItem(LeaveDataViewHolder holder, final int position){

        // The type code is shown as received, without mapping it to a full name.
        holder.leaveTypeView.setText(leaveApplications.get(position).getType());
        holder.reasonView.setText(leaveApplications.get(position).getReason());
        // Dates are parsed as MM-dd-yyyy in English and shown as dd MMM yyyy in the device default
        // locale. A date in another form is shown as received.
        String input_date=leaveApplications.get(position).getStartDate();
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy");
        Date dt1 = null;
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing,
            // and text after a matching date is ignored.
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String output_date = dt1 == null ? input_date : format2.format(dt1);
        holder.fromDateView.setText(output_date);

        // Same conversion as the start date, with its own formatters.
        String input__enddate=leaveApplications.get(position).getEndDate();
        SimpleDateFormat format3 = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat format4 = new SimpleDateFormat("dd MMM yyyy");
        Date dt2 = null;
        try {
            dt2 = format3.parse(input__enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputDate = dt2 == null ? input__enddate : format4.format(dt2);
        holder.toDateView.setText(outputDate);



        // Only the exact string "1.0" gets "day"; for example "0.5" shows "0.5 days" and "1" shows
        // "1 days".
        if(leaveApplications.get(position).getDays().equalsIgnoreCase("1.0")){
            holder.noOfLeavesView.setText(leaveApplications.get(position).getDays()+" day");
        }else{
            holder.noOfLeavesView.setText(leaveApplications.get(position).getDays()+" days");
        }
        // The listener reads the row by the position captured at bind time; with a null
        // selectionListener taps do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectionListener!=null)
                    selectionListener.onLeaveApplication(leaveApplications.get(position));
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses leave_data_item.
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Finds the row views once, at inflation, and keeps the root view for the tap listener.
     */
    public class LeaveDataViewHolder extends RecyclerView.ViewHolder {
        public  View rootView;
        public  TextView leaveTypeView;
        public  TextView fromDateView;
        public  TextView toDateView;
        public  TextView noOfLeavesView;
        public  TextView reasonView;

        public LeaveDataViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            leaveTypeView=(TextView) itemView.findViewById(R.id.leave_type);
            noOfLeavesView=(TextView) itemView.findViewById(R.id.no_of_leaves);
            fromDateView=(TextView) itemView.findViewById(R.id.from_date);
            toDateView=(TextView) itemView.findViewById(R.id.to_date);
            reasonView=(TextView) itemView.findViewById(R.id.reason);

        }


    }
}
