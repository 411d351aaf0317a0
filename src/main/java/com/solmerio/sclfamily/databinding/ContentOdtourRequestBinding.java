/*
 * Binds the OD/tour request form: a linear root, a toggle switch, two date rows with their labels
 * and four text inputs. The constructor maps the tree into ten slots once and casts each slot to
 * its widget type. No variables, expressions or included layouts are declared, so a rebind only
 * clears a dirty flag. bind checks the root's tag before building.
 */
package com.solmerio.sclfamily.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

public class ContentOdtourRequestBinding extends ViewDataBinding {
    
    /**
     * Null because this layout includes nothing.
     */
    private static final IncludedLayouts sIncludes = null;
    
    /**
     * Id-to-slot map. The slots run from 1 to 9, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.od_tour_switch, 1);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.start_date, 2);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.start_date_label, 3);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.end_date, 4);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.end_date_label, 5);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_contact, 6);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_reason, 7);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_destination, 8);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.edittext_details, 9);
    }
    
    /**
     * Field names differ from the ids. For example, od_tour_switch goes through slot 1 into
     * toggleGroup, and start_date_label goes through slot 3 into startDate, a TextView, while
     * start_date fills startDatePicker.
     */
    public final EditText contactNumber;
    public final EditText destination;
    public final EditText details;
    public final EditText reason;
    public final LinearLayout endDatePicker;
    public final TextView endDate;
    public final ToggleSwitch toggleGroup;
    public final LinearLayout startDatePicker;
    public final TextView startDate;
    private final LinearLayout rootLayout;

    /**
     * Starts at -1, so the binding reports pending work until executeBindings first runs.
     */
    private long dirtyFlags = -1;

    public ContentOdtourRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: 0 is the root and 1 to 9 come from the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.contactNumber = (EditText) bindings[6];
        this.destination = (EditText) bindings[8];
        this.details = (EditText) bindings[9];
        this.reason = (EditText) bindings[7];
        this.endDatePicker = (LinearLayout) bindings[4];
        this.endDate = (TextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the plain tag once it has been read. setRootTag then records this binding on the
        // root.
        this.rootLayout.setTag(null);
        // The switch is a ToggleSwitch from the androidtoggleswitch library. The layout must use
        // that class, or this cast throws.
        this.toggleGroup = (ToggleSwitch) bindings[1];
        this.startDatePicker = (LinearLayout) bindings[2];
        this.startDate = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are swapped to zero under the lock. There are no expressions, so nothing else is
        // evaluated.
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
            // Value 1 marks this binding dirty, and requestRebind schedules executeBindings.
            dirtyFlags = 1;
        }
        requestRebind();
    }
    public static ContentOdtourRequestBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/content_odtour_request_0", or a RuntimeException is
        // thrown.
        if (!"layout/content_odtour_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentOdtourRequestBinding(bindingComponent, view);
    }
}
