/*
 * Binds a list of attendance records to rows that show a date, an in time and an out time, and
 * decides which status overlay and edit icon each row shows. RecyclerView calls onCreateViewHolder
 * to inflate a row and build an AttendanceViewHolder that caches its views, then calls
 * onBindViewHolder for each position to fill those views from the record at that index. Visibility
 * is set first by the record's attendance status and then by its state. The edit icon opens
 * AttendanceUpdateDetailActivity with the row's employee code and its formatted date and times.
 */
package com.solmerio.sclfamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.AttendanceUpdateDetailActivity;
import com.solmerio.sclfamily.model.AttendanceRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    /**
     * Read on every bind and never copied or changed here, so a caller that changes this list must
     * notify the adapter itself.
     */
    private List<AttendanceRecord> records;
    /**
     * Used only to start the detail activity when the edit icon is clicked.
     */
    private Context context;

    public AttendanceAdapter(List<AttendanceRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int type){
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.attendence_row_list, viewGroup, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder viewHolder, int pos) {
        // Final because the edit listener below reads the record after this method returns.
        final AttendanceRecord record = records.get(pos);
        // In and out times arrive as strings of seconds since the epoch, and multiplying by 1000
        // gives the milliseconds that Date expects. A null or non-numeric string makes
        // Long.parseLong throw NumberFormatException, which fails the bind.
        long in = Long.parseLong(record.getInTime());
        Date inDate = new Date(in * 1000);
        long out = Long.parseLong(record.getOutTime());
        Date outDate = new Date(out * 1000);


        // All three formatters use GMT, so the shown times don't follow the device's time zone,
        // and the date comes from the in time only. Example: an in time of "3600" becomes
        // 3,600,000 ms and shows as 01 Jan 1970 at 01:00.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String finalFormatteddate = sdf.format(inDate);

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String formattedDateIn = sdf1.format(inDate);

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String formattedDateOut = sdf2.format(outDate);

        viewHolder.inTimeView.setText(formattedDateIn);
        viewHolder.outTimeView.setText(formattedDateOut);
        viewHolder.dateView.setText(finalFormatteddate);
        // Each branch below sets the visibility of all six overlays and the edit icon. Statuses D,
        // L, H and O each show exactly one overlay and hide the edit icon. A status matching none
        // of these, including the empty string, leaves every view as it already was, and a null
        // status throws here.
        String attendanceStatus = record.getAttendanceStatus();
        if (attendanceStatus.equalsIgnoreCase("D")) {
            viewHolder.pendingLayout.setVisibility(View.GONE);
            viewHolder.weekOffLayout.setVisibility(View.VISIBLE);
            viewHolder.editView.setVisibility(View.GONE);
            viewHolder.odLayout.setVisibility(View.GONE);
            viewHolder.holidayLayout.setVisibility(View.GONE);
            viewHolder.leaveLayout.setVisibility(View.GONE);
            viewHolder.absentLayout.setVisibility(View.GONE);
        } else if (attendanceStatus.equalsIgnoreCase("L")) {
            viewHolder.pendingLayout.setVisibility(View.GONE);
            viewHolder.editView.setVisibility(View.GONE);
            viewHolder.leaveLayout.setVisibility(View.VISIBLE);
            viewHolder.odLayout.setVisibility(View.GONE);
            viewHolder.holidayLayout.setVisibility(View.GONE);
            viewHolder.weekOffLayout.setVisibility(View.GONE);
            viewHolder.absentLayout.setVisibility(View.GONE);
        } else if (attendanceStatus.equalsIgnoreCase("H")) {
            viewHolder.pendingLayout.setVisibility(View.GONE);
            viewHolder.holidayLayout.setVisibility(View.VISIBLE);
            viewHolder.editView.setVisibility(View.GONE);
            viewHolder.odLayout.setVisibility(View.GONE);
            viewHolder.leaveLayout.setVisibility(View.GONE);
            viewHolder.weekOffLayout.setVisibility(View.GONE);
            viewHolder.absentLayout.setVisibility(View.GONE);
        } else if (attendanceStatus.equalsIgnoreCase("O")) {
            viewHolder.pendingLayout.setVisibility(View.GONE);
            viewHolder.odLayout.setVisibility(View.VISIBLE);
            viewHolder.editView.setVisibility(View.GONE);
            viewHolder.holidayLayout.setVisibility(View.GONE);
            viewHolder.leaveLayout.setVisibility(View.GONE);
            viewHolder.weekOffLayout.setVisibility(View.GONE);
            viewHolder.absentLayout.setVisibility(View.GONE);
        } else if (attendanceStatus.equalsIgnoreCase("A")) {
            if (record.getState().equalsIgnoreCase("P")) {
                viewHolder.pendingLayout.setVisibility(View.VISIBLE);
                viewHolder.absentLayout.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            }else if (record.getState().equalsIgnoreCase("R")) {
                viewHolder.pendingLayout.setVisibility(View.GONE);
                viewHolder.absentLayout.setVisibility(View.VISIBLE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            } else {
                viewHolder.pendingLayout.setVisibility(View.GONE);
                viewHolder.absentLayout.setVisibility(View.VISIBLE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            }
        } else if (attendanceStatus.equalsIgnoreCase("P")) {
            if (record.getState().equalsIgnoreCase("A")) {
                // Compares the text set above, so the edit icon appears when the out time formats
                // to midnight GMT. Example: an out time of "0", or any whole multiple of 86400
                // seconds, gives "00:00".
                if(viewHolder.outTimeView.getText().equals("00:00")){
                    viewHolder.pendingLayout.setVisibility(View.GONE);
                    viewHolder.absentLayout.setVisibility(View.GONE);
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    viewHolder.odLayout.setVisibility(View.GONE);
                    viewHolder.holidayLayout.setVisibility(View.GONE);
                    viewHolder.leaveLayout.setVisibility(View.GONE);
                    viewHolder.weekOffLayout.setVisibility(View.GONE);
                }else{
                    viewHolder.pendingLayout.setVisibility(View.GONE);
                    viewHolder.absentLayout.setVisibility(View.GONE);
                    viewHolder.editView.setVisibility(View.GONE);
                    viewHolder.odLayout.setVisibility(View.GONE);
                    viewHolder.holidayLayout.setVisibility(View.GONE);
                    viewHolder.leaveLayout.setVisibility(View.GONE);
                    viewHolder.weekOffLayout.setVisibility(View.GONE);
                }

            } else if (record.getState().equalsIgnoreCase("P")) {
                viewHolder.pendingLayout.setVisibility(View.VISIBLE);
                viewHolder.absentLayout.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            } else if (record.getState().equalsIgnoreCase("R")) {
                viewHolder.pendingLayout.setVisibility(View.GONE);
                viewHolder.absentLayout.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            } else if (record.getState().equalsIgnoreCase("")) {
                viewHolder.pendingLayout.setVisibility(View.GONE);
                viewHolder.absentLayout.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);
                viewHolder.odLayout.setVisibility(View.GONE);
                viewHolder.holidayLayout.setVisibility(View.GONE);
                viewHolder.leaveLayout.setVisibility(View.GONE);
                viewHolder.weekOffLayout.setVisibility(View.GONE);
            }
        }

        // Runs after the status branches and touches only the edit icon of rows whose status is
        // empty: state R shows it, P and A hide it, and any other state leaves it alone. The
        // overlays of those rows are not set anywhere in this method.
        if (record.getAttendanceStatus().equalsIgnoreCase("") && record.getState().equalsIgnoreCase("R")) {
            viewHolder.editView.setVisibility(View.VISIBLE);
        } else if (record.getAttendanceStatus().equalsIgnoreCase("") && record.getState().equalsIgnoreCase("P")) {
            viewHolder.editView.setVisibility(View.GONE);
        } else if (record.getAttendanceStatus().equalsIgnoreCase("") && record.getState().equalsIgnoreCase("A")) {
            viewHolder.editView.setVisibility(View.GONE);
        }

        // Set on every bind, so a recycled holder opens the record it shows now rather than the
        // one it showed before. The extras carry the already formatted GMT strings, not the raw
        // seconds.
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(context, AttendanceUpdateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("empCode", record.getEmpCode());
                bundle.putString("date", finalFormatteddate);
                bundle.putString("systemInTime", formattedDateIn);
                bundle.putString("systemOutTime", formattedDateOut);
                detailIntent.putExtras(bundle);
                context.startActivity(detailIntent);
            }
        });
    }

    /**
     * Looks up every row view once per inflation so that binds don't search the layout again. An
     * ID missing from attendence_row_list leaves its field null.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        public TextView inTimeView;
        public TextView outTimeView;
        public TextView dateView;
        public ImageView editView;
        FrameLayout weekOffLayout, leaveLayout;
        FrameLayout holidayLayout, odLayout;
        FrameLayout absentLayout, pendingLayout;

        public AttendanceViewHolder(View view) {
            super(view);
            inTimeView = (TextView) view.findViewById(R.id.system_in);
            outTimeView = (TextView) view.findViewById(R.id.system_out);
            dateView = (TextView) view.findViewById(R.id.date);
            editView = (ImageView) view.findViewById(R.id.edit_view);
            weekOffLayout = (FrameLayout) view.findViewById(R.id.week_off);
            leaveLayout = (FrameLayout) view.findViewById(R.id.leave_layout);
            holidayLayout = (FrameLayout) view.findViewById(R.id.holiday_layout);
            odLayout = (FrameLayout) view.findViewById(R.id.od_layout);
            absentLayout = (FrameLayout)view.findViewById(R.id.absent);
            pendingLayout = (FrameLayout) view.findViewById(R.id.pending);
        }

    }

}
