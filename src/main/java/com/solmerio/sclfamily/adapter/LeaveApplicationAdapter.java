/*
 * Binds pending and decided leave requests into rows and lets the approver act on the pending
 * ones. Binding fills each row's text and, for status "P", shows Approve and Reject buttons. Each
 * button opens a comment dialog that needs non-empty text, then a YES/NO confirmation. YES calls
 * sendLeaveDecision, which refreshes the token, PUTs the decision and hands the outcome to
 * showResultDialog and onRequestProcessed. The fields isRejecting, approverId and commentsApproval
 * are shared by every row; each is written during binding or in the dialogs and read when YES is
 * pressed.
 */
package com.solmerio.sclfamily.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.util.RequestQueueProvider;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor, so onRequestProcessed removes rows from the caller's
     * own list.
     */
    private List<LeaveApplicationDatum> applications;
    private Context context;
    /**
     * Overwritten by every LeaveApplicationViewHolder constructor, so it holds the most recently
     * inflated row.
     */
    private View currentView;
    /**
     * Like currentView, reassigned by each new holder to that row's R.id.name view.
     */
    private TextView nameView=null;
    /**
     * Set true by the reject path and false by the approve path just before their confirmation
     * opens. Because one field serves all rows, YES sends the value written by the most recently
     * built confirmation.
     */
    boolean isRejecting=false;
    /**
     * Read from the emp_id preference each time a pending row is bound; an empty string when the
     * key is absent.
     */
    String approverId="";
    private static final String REQUIRED = "Required";
    /**
     * Copy of the last non-empty comment accepted by either comment dialog, read when YES is
     * pressed.
     */
    String commentsApproval;

    /**
     * context builds dialogs and toasts, reads preferences and string resources, and builds the
     * request queue.
     */
    public LeaveApplicationAdapter(List<LeaveApplicationDatum> applications, Context context) {

        this.applications=applications;
        this.context=context;
    }

    /**
     * Sends one decision for one leave. A rejection goes to the Cancel endpoint and an approval to
     * Approve. The body is JSON carrying the approver id and the comment. position is the leave's
     * adapter row when sent; on success the leave's row is dropped wherever it is by then.
     */
    private void sendLeaveDecision(final boolean isRejecting, final String approverId, final String comments, String leaveId, final int position) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("approver",approverId);
        jsonObject.put("approverComment",comments);
        final String requestBody=jsonObject.toString();
        // Captured now so the success handler can find the leave's current index by indexOf after
        // other rows may have shifted. position must still be a valid index at this point or get
        // throws IndexOutOfBoundsException.
        final LeaveApplicationDatum decided=applications.get(position);
        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);
        // For example leaveId "123" with isRejecting true gives a URL ending in
        // LeaveService.svc/Cancel/123.
        String url=isRejecting?buildCancelUrl(leaveId):buildApproveUrl(leaveId);
        final SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The request is built only inside onSuccess, so the token read there is whatever the
        // refresh left in preferences.
        new TokenRefresher(context).refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String message) {
                final String token=sharedPref.getString(context.getString(R.string.token),"");
                // With no stored token nothing is sent: no request, no message and no change to
                // the list.
                if(!token.equals("")) {
                    // The null JSON argument is replaced on the wire by getBody and
                    // getBodyContentType below.
                    JsonObjectRequest hrequest=new JsonObjectRequest(Request.Method.PUT,url,null,new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If "Message" is missing, the JSONException is printed and no
                                // result dialog appears, but the row is still removed because
                                // onRequestProcessed is outside the try.
                                String result=response.getString("Message");
                                showResultDialog(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // indexOf returns -1 if the leave has already left the list, which
                            // onRequestProcessed treats as nothing to remove.
                            onRequestProcessed(true,applications.indexOf(decided));
                        }
                    },new Response.ErrorListener()
                    {


                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The raw error is both logged and toasted; onRequestProcessed then
                            // shows its own retry toast, so a failure shows two toasts.
                            Log.d("jsonResponseAttendence",error.toString());
                            Toast.makeText(context,""+error,Toast.LENGTH_LONG).show();

                            onRequestProcessed(false,position);

                        }
                    }){
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            // Delegates unchanged to the standard JSON parsing.
                            return super.parseNetworkResponse(response);
                        }

                            @Override
                            public Map<String, String> getHeaders() {
                                // The token is sent in a header named "packet" along with the JSON
                                // content type.
                                Map<String, String> headers = new HashMap<>();
                                headers.put("packet", token);
                                headers.put("Content-Type", "application/json");
                                return headers;
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }

                            @Override
                            public byte[] getBody() {
                                // Encoded with the platform default charset by the no-argument
                                // getBytes.
                                return requestBody == null ? null : requestBody.getBytes();
                            }



                    };
                    // Volley delivers the response and error callbacks on the main thread, where
                    // the dialogs, toasts and adapter notifications run.
                    requestQueue.add(hrequest);
                }

            }

            @Override
            public void onError(String message) {
                // Reached when the token refresh fails; nothing is sent and the list is left as it
                // is.
                AlertDialog dialog;

                AlertDialog.Builder builder= new AlertDialog.Builder(context);

                dialog = builder.create();
                dialog.setTitle("Server not reachable");
                dialog.setMessage("Please try again...");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    /**
     * Scheme and authority come from string resources; encodedAuthority takes the authority text
     * as given, while appendPath encodes each segment, including leaveId.
     */
    private String buildApproveUrl(String leaveId) {
        return new Uri.Builder()
                .scheme(context.getString(R.string.http))
                .encodedAuthority(context.getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath("Approve")
                .appendPath(leaveId).build().toString();
    }
    /**
     * Same shape as buildApproveUrl, with the Cancel segment in place of Approve.
     */
    private String buildCancelUrl(String leaveId) {
        return new Uri.Builder()
                .scheme(context.getString(R.string.http))
                .encodedAuthority(context.getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath("Cancel")
                .appendPath(leaveId).build().toString();
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    public LeaveApplicationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_other_row_list,parent,false);
        return new LeaveApplicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates LeaveApplicationViewHolder, so the cast holds.
        LeaveApplicationViewHolder leaveApplicationViewHolder=(LeaveApplicationViewHolder)holder;
        bindItem(leaveApplicationViewHolder,position);
    }

    public  void bindItem(final LeaveApplicationViewHolder holder, final int position){

        holder.requesterNameView.setText(applications.get(position).getRequestorName());
        holder.requestorIdView.setText(applications.get(position).getRequestor());
        // Codes match ignoring case; any unrecognised code is shown exactly as received.
        if(applications.get(position).getType().equalsIgnoreCase("CL")){
            holder.leaveTypeView.setText("Casual Leave");
        }else if(applications.get(position).getType().equalsIgnoreCase("PL")){
            holder.leaveTypeView.setText("Privilege Leave");
        }
        else if(applications.get(position).getType().equalsIgnoreCase("BL")){
            holder.leaveTypeView.setText("Bereavement Leave");
        }
        else if(applications.get(position).getType().equalsIgnoreCase("TL")){
            holder.leaveTypeView.setText("Training Leave");
        }
        else if(applications.get(position).getType().equalsIgnoreCase("SL")){
            holder.leaveTypeView.setText("Sick Leave");
        }
        else{
            holder.leaveTypeView.setText(applications.get(position).getType());
        }
        // Server dates arrive month first (MM-dd-yyyy) and are shown day first (dd MMM yyyy).
        // Parsing uses an English locale. Formatting uses the device default locale, so month
        // names follow the device language. A date in another form is shown as received.
        String input_date=applications.get(position).getStartDate();
        // SimpleDateFormat parsing is lenient by default, so an out-of-range day or month rolls
        // over into the next month or year instead of failing.
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy");
        Date dt1 = null;
        try {
            // parse reads from the start of the text and ignores anything after a matching date.
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String output_date = dt1 == null ? input_date : format2.format(dt1);
        holder.startDateView.setText(output_date);

        // Same conversion as the start date, with its own pair of formatters.
        String input__enddate=applications.get(position).getEndDate();
        SimpleDateFormat format3 = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat format4 = new SimpleDateFormat("dd MMM yyyy");
        Date dt2 = null;
        try {
            dt2 = format3.parse(input__enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputDate = dt2 == null ? input__enddate : format4.format(dt2);
        holder.endDateView.setText(outputDate);

        holder.reasonView.setText(applications.get(position).getReason());
        // Only the exact strings "1.0" and "0.5" get "day". For example "0.5" shows "0.5 day",
        // while "1" or "2.0" shows "1 days" or "2.0 days".
        if(applications.get(position).getDays().equalsIgnoreCase("1.0") || applications.get(position).getDays().equalsIgnoreCase("0.5")){
            holder.leaveDaysView.setText(applications.get(position).getDays()+" day");
        }
        else{
            holder.leaveDaysView.setText(applications.get(position).getDays()+" days");
        }

        // Compared case-sensitively, so only an upper-case "P" shows the buttons.
        if(applications.get(position).getLeaveStatus().equals("P")){
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);

            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Refreshed on each bind so the id sent matches the current preference value.
            approverId=sharedPref.getString(context.getString(R.string.emp_id),"");
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final EditText commentsInput= new EditText(context);
                    dialogBuilder.setTitle("Comments");
                    dialogBuilder.setMessage("Enter Your Comments Here");
                    // A null listener here, replaced in onShow, keeps the dialog open when the
                    // comment is empty; a listener set through the builder would dismiss it on any
                    // tap.
                    dialogBuilder.setPositiveButton("ok",null);
                    dialogBuilder.setNegativeButton("cancel",null);
                    // Back press and outside taps do not close the dialog; only cancel or a valid
                    // ok do.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setView(commentsInput);
                    final AlertDialog dialog=dialogBuilder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dlg) {
                            // getButton returns the button only after the dialog is shown, which
                            // is why the handler is attached in onShow.
                            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only an empty field is refused; whitespace-only text is
                                    // accepted.
                                    if(commentsInput.getText().toString().length()==0){
                                        commentsInput.setError("fill your comment");
                                    }else{
                                        commentsApproval=commentsInput.getText().toString();
                                        final AlertDialog confirmDialog;
                                        AlertDialog.Builder builder= new AlertDialog.Builder(context);
                                        confirmDialog= builder.create();
                                        confirmDialog.setMessage("Do you want to reject this request");
                                        // Written here rather than on YES, so a later confirmation
                                        // for another row changes what this YES sends.
                                        isRejecting=true;
                                        // Both this index and the leave id below come from the
                                        // position captured when the row was bound.
                                        final int currentPosition=position;
                                        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    sendLeaveDecision(isRejecting,approverId, commentsApproval, applications.get(position).getLeaveID(),currentPosition);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                confirmDialog.dismiss();
                                            }
                                        });
                                        confirmDialog.show();
                                        // The comment has already been copied into
                                        // commentsApproval, so the comment dialog can close once
                                        // the confirmation is up.
                                        dialog.dismiss();
                                    }



                                }
                            });
                        }
                    });



                    dialog.show();
                }
            });

            // Mirrors the reject flow; only the confirmation text and isRejecting=false differ.
            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final EditText commentsInput= new EditText(context);
                    dialogBuilder.setTitle("Comments");
                    dialogBuilder.setMessage("Enter Your Comments Here");
                    dialogBuilder.setPositiveButton("ok",null);
                    dialogBuilder.setNegativeButton("cancel",null);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setView(commentsInput);
                    final AlertDialog dialog=dialogBuilder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dlg) {
                            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(commentsInput.getText().toString().length()==0){
                                        commentsInput.setError("fill your comment");
                                    }else{
                                        commentsApproval=commentsInput.getText().toString();
                                        final AlertDialog confirmDialog;
                                        AlertDialog.Builder builder= new AlertDialog.Builder(context);
                                        confirmDialog= builder.create();
                                        confirmDialog.setMessage("Do you want to approve this request");
                                        // Marks the next decision as an approval, so
                                        // sendLeaveDecision targets the Approve URL.
                                        isRejecting=false;
                                        final int currentPosition=position;
                                        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    sendLeaveDecision(isRejecting,approverId, commentsApproval, applications.get(position).getLeaveID(),currentPosition);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                confirmDialog.dismiss();
                                            }
                                        });                                                 confirmDialog.show();
                                        // Closes the comment dialog once the approval confirmation
                                        // is showing.
                                        dialog.dismiss();
                                    }



                                }
                            });
                        }
                    });



                    dialog.show();
                }
            });

        }
        else{
            // Hiding both is needed because holders are recycled and a reused row may still show
            // the buttons from a pending leave.
            holder.buttonLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }



    }
    public void showResultDialog(String result){
        AlertDialog dialog;

        AlertDialog.Builder builder= new AlertDialog.Builder(context);

        dialog = builder.create();
        // Only "Approved" or "Rejected", ignoring case, set a message; any other result shows a
        // dialog with just an OK button.
        if(result.equalsIgnoreCase("Approved")){
            dialog.setMessage("Leave has been successfully "+result+".");
        }
        else if(result.equalsIgnoreCase("Rejected")){
            dialog.setMessage("Leave has been successfully "+result+".");
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * On success the row at position is removed from the shared list and the adapter is notified;
     * -1, a row already gone, removes nothing. On failure the list is unchanged and a toast asks
     * the user to retry.
     */
    public void onRequestProcessed(boolean result,int position){
        if(result && position > -1){
            applications.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from position onward so their click handlers capture updated
            // positions. For example, removing index 2 from 5 rows leaves 4, and rows 2 and 3 are
            // rebound.
            notifyItemRangeChanged(position,applications.size());
        }else if(!result){
            Toast.makeText(context,"Try , again later",Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Looks up each row's views once, when the row is inflated, and also updates the adapter's
     * currentView and nameView fields.
     */
    public class LeaveApplicationViewHolder extends RecyclerView.ViewHolder {
        public TextView requesterNameView;
        public TextView requestorIdView;
        public TextView leaveTypeView;
        public TextView startDateView;
        public TextView endDateView;
        public TextView leaveDaysView;
        public TextView reasonView;
        public Button approveButton;
        public Button rejectButton;
        LinearLayout buttonLayout;
        View dividerView;

        public LeaveApplicationViewHolder(View itemView) {
            super(itemView);
            currentView=itemView;
            requesterNameView=(TextView) itemView.findViewById(R.id.requester_name);
            requestorIdView=(TextView) itemView.findViewById(R.id.sys_id);
            leaveTypeView=(TextView) itemView.findViewById(R.id.leave_type);
            startDateView=(TextView) itemView.findViewById(R.id.start_date);
            endDateView=(TextView) itemView.findViewById(R.id.end_date);
            leaveDaysView=(TextView) itemView.findViewById(R.id.leave_days);
            reasonView=(TextView) itemView.findViewById(R.id.reason);
            nameView=(TextView) itemView.findViewById(R.id.name);
            buttonLayout=(LinearLayout) itemView.findViewById(R.id.button_layout);
            dividerView=itemView.findViewById(R.id.view_horizontal);
            approveButton=(Button) itemView.findViewById(R.id.others_approve);
            rejectButton=(Button) itemView.findViewById(R.id.others_reject);
        }


    }
}
