/*
 * Shows out-duty and out-tour records in a RecyclerView, one row per OdDatum, and passes row taps
 * to an optional listener. The RecyclerView calls onCreateViewHolder and onBindViewHolder, which
 * hand off to inflateViewHolder and bindViewHolder. Each holder keeps its row's three text views
 * and the record last bound to it. The adapter holds the list it was given by reference and reads
 * it on every count, bind and tap.
 */
package com.solmerio.sclfamily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.callbacks.OdListener;
import com.solmerio.sclfamily.network.OdDatum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link OdDatum} and makes a call to the
 * specified {@link OdListener}.
 */

public class OdTourAdapter extends RecyclerView.Adapter {

    /**
     * Backing list. A RecyclerView position is used directly as an index into it.
     */
    private final List<OdDatum> odTours;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OdListener listener;

    @Override
    public int getItemCount() {
        return odTours.size();
    }

    /**
     * Looks up the row's text views once, when the row is created, so that binding does not repeat
     * the lookups.
     */
    public class OdTourViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final TextView dutyType;
        public final TextView fromDate;
        public final TextView reason;

        /**
         * The record most recently bound to this row. It is set first thing in bindViewHolder.
         */
        public OdDatum odTour;

        public OdTourViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dutyType = (TextView) itemView.findViewById(R.id.duty_type);
            reason = (TextView) itemView.findViewById(R.id.reason);
            fromDate = (TextView) itemView.findViewById(R.id.from_date);
        }

        @Override
        public String toString() {
            // Adds the shown duty type to the default description, so a holder can be told apart
            // in logs.
            return super.toString() + " '" + dutyType.getText() + "'";
        }
    }

    public OdTourAdapter(List<OdDatum> odTours, OdListener listener) {
        this.odTours = odTours;
        this.listener = listener;
    }

    /**
     * The false flag inflates without attaching, because RecyclerView adds the row itself. Every
     * row uses the same layout, whatever the type.
     */
    public OdTourViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_odtour, parent, false);
        return new OdTourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates OdTourViewHolder instances.
        bindViewHolder((OdTourViewHolder) holder, position);
    }

    public void bindViewHolder(final OdTourViewHolder holder, final int position) {
        holder.odTour = odTours.get(position);

        String type = odTours.get(position).getType();
        // Codes are trimmed and compared without regard to case, so " od" shows "Out Duty".
        // getType must not return null here. Codes other than OD and OT set no text in this
        // method.
        if (odTours.get(position).getType().trim().equalsIgnoreCase("OD")) {
            type = "Out Duty";
            holder.dutyType.setText(type);
        } else if (odTours.get(position).getType().trim().equalsIgnoreCase("OT")) {
            type = "Out Tour";
            holder.dutyType.setText(type);
        }


        String string = odTours.get(position).getStartDate();
        // Start dates are parsed as month-day-year and shown as day, short month, year; for
        // example "03-15-2018" becomes "15 Mar 2018" in an English default locale. A date in
        // another form is shown as received.
        DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        DateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
        Date result = null;
        try {
            // The parser is lenient by default, so an out-of-range month rolls over. For example,
            // "13-01-2018" parses to 01 Jan 2019 instead of failing.
            result = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String fDate = result == null ? string : sdf1.format(result);

        holder.fromDate.setText(fDate);
        holder.reason.setText(odTours.get(position).getReason());

        // A fresh listener replaces the previous one on each bind. When tapped, it looks up the
        // record at the position captured for this bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onOd(odTours.get(position));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return inflateViewHolder(parent, type);
    }
}
