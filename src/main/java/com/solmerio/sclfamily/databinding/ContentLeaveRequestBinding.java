/*
 * Binds the leave-request form: a linear root and thirteen views found by id, each held in a typed
 * public field (the root field is private). The constructor maps the tree once into fourteen slots
 * and casts each slot to its widget type. No variables, expressions or included layouts are
 * declared, so a rebind only clears the dirty flag. bind checks the root's tag first.
 */
package com.solmerio.sclfamily.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentLeaveRequestBinding extends ViewDataBinding {
    
    /**
     * Null because this layout includes no other layouts.
     */
    private static final IncludedLayouts sIncludes = null;
    
    /**
     * Maps each view id to its slot in the bindings array, filled below from slot 1 to 13.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.leave_type_view, 1);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.leave_type, 2);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.start_date, 3);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.start_date_label, 4);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.from_date_view, 5);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.from_date, 6);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.end_date, 7);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.end_date_label, 8);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.to_date_view, 9);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.to_date, 10);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_contact, 11);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_reason, 12);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_details, 13);
    }
    
    /**
     * Field names do not always follow the ids. For example, edittext_reason maps to slot 12 and
     * lands in editReason, and start_date is a LinearLayout while start_date_label is its
     * TextView.
     */
    public final EditText editContact;
    public final EditText editDetails;
    public final EditText editReason;
    public final LinearLayout endDate;
    public final TextView endDateLabel;
    public final TextView fromDate;
    public final LinearLayout fromDateView;
    public final TextView leaveType;
    public final LinearLayout leaveTypeView;
    public final LinearLayout startDate;
    public final TextView startDateLabel;
    public final TextView toDate;
    public final LinearLayout toDateView;
    private final LinearLayout rootLayout;

    /**
     * Starts at -1, so pending work is reported until the first executeBindings.
     */
    private long dirtyFlags = -1;

    public ContentLeaveRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fourteen slots: 0 is the root and 1 to 13 come from the id map above.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        // Each cast must match the layout's widget type. A mismatch throws ClassCastException in
        // this constructor.
        this.editContact = (EditText) bindings[11];
        this.editDetails = (EditText) bindings[13];
        this.editReason = (EditText) bindings[12];
        this.endDate = (LinearLayout) bindings[7];
        this.endDateLabel = (TextView) bindings[8];
        this.fromDate = (TextView) bindings[6];
        this.fromDateView = (LinearLayout) bindings[5];
        this.leaveType = (TextView) bindings[2];
        this.leaveTypeView = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // The plain tag is cleared after mapBindings has read it. setRootTag then ties this
        // binding to the root.
        this.rootLayout.setTag(null);
        this.startDate = (LinearLayout) bindings[3];
        this.startDateLabel = (TextView) bindings[4];
        this.toDate = (TextView) bindings[10];
        this.toDateView = (LinearLayout) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so any id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are reset under the lock. With no expressions to evaluate, nothing else runs.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Value 1 marks this binding dirty. There is no child binding to invalidate.
            dirtyFlags = 1;
        }
        requestRebind();
    }
    public static ContentLeaveRequestBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged "layout/content_leave_request_0" is accepted. Any other tag throws.
        if (!"layout/content_leave_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentLeaveRequestBinding(bindingComponent, view);
    }
}
