/*
 * Shows out-duty and out-tour requests as rows and forwards user actions to two callbacks without
 * changing the list itself. Binding maps the trimmed type code to a label and fills date, reason
 * and requester name. Pending rows forward Approve and Reject taps to the action listener, and a
 * tap anywhere on a row goes to the selection listener.
 */
package com.solmerio.sclfamily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.callbacks.OdActionListener;
import com.solmerio.sclfamily.callbacks.OdListener;
import com.solmerio.sclfamily.network.OdDatum;

import java.util.List;

public class OdAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; changes made by the owner need adapter notification to show.
     */
    private final List<OdDatum> odList;
    private final OdListener selectionListener;
    private final OdActionListener actionListener;

    public OdAdapter(List<OdDatum> odList, OdListener selectionListener, OdActionListener actionListener) {
        this.odList=odList;
        this.selectionListener=selectionListener;
        this.actionListener=actionListener;
    }

    @Override
    public int getItemCount() {
        return odList.size();
    }

    public OdViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_odtour_others,parent,false);
        return new OdViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates OdViewHolder, so the cast holds.
        OdViewHolder odViewHolder=(OdViewHolder)holder;
        bindItem(odViewHolder,position);
    }

    public  void bindItem(final OdViewHolder holder, final int position){
        // Records on the holder which datum it currently shows.
        holder.boundDatum= odList.get(position);

        // The code is trimmed and matched ignoring case, so " od " shows "Out Duty"; any other
        // code leaves the text unchanged.
        if(odList.get(position).getType().trim().equalsIgnoreCase("OD")){
            holder.dutyTypeView.setText("Out Duty");
        }else if(odList.get(position).getType().trim().equalsIgnoreCase("OT")){
            holder.dutyTypeView.setText("Out Tour");
        }
        // The start date is shown as received, without reformatting.
        holder.fromDateView.setText(odList.get(position).getStartDate());
        holder.reasonView.setText(odList.get(position).getReason());
        holder.requesterNameView.setText(odList.get(position).getRequestorName());
        // Only status "P" shows and wires the buttons. Any other status hides both.
        if(odList.get(position).getStatus().equalsIgnoreCase("P")) {
            holder.approveButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setVisibility(View.VISIBLE);
            // actionListener is called with no null check, so it must be non-null whenever a
            // pending row is shown.
            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onOdApproved(odList.get(position));
                }
            });
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onOdRejected(odList.get(position));
                }
            });
        }else{
            // Hiding both is needed because a recycled holder may have shown the buttons for a
            // pending row.
            holder.approveButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike actionListener, a null selectionListener is allowed and leaves taps
                // ignored.
                if (selectionListener != null) {
                    selectionListener.onOd(odList.get(position));
                }
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses fragment_odtour_others.
        return inflateViewHolder(parent,viewType);
    }

    public class OdViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public  OdDatum boundDatum;
        public  TextView dutyTypeView;
        public  TextView reasonView;
        public  TextView fromDateView;
        public  Button approveButton;
        public  Button rejectButton;
        public  TextView requesterNameView;

        public OdViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            dutyTypeView=(TextView) itemView.findViewById(R.id.duty_type);
            reasonView=(TextView) itemView.findViewById(R.id.reason);
            fromDateView=(TextView) itemView.findViewById(R.id.from_date);
            approveButton=(Button) itemView.findViewById(R.id.approve_btn);
            rejectButton=(Button) itemView.findViewById(R.id.reject_btn);
            requesterNameView=(TextView) itemView.findViewById(R.id.req_name);
        }

        @Override
        public String toString() {
            // Adds the current duty type label to the default holder description.
            return super.toString() + " '" + dutyTypeView.getText() + "'";
        }
    }
}
