/*
 * Binds the leave-request screen: a coordinator root holding a toolbar, a floating action button
 * and an included content layout with its own ContentLeaveRequestBinding. The constructor maps the
 * view tree once into a four-slot array and keeps typed references to the views. No variables or
 * observed fields are declared, so a rebind only clears a dirty flag and runs the included
 * binding. bind checks the root's tag before building.
 */
package com.solmerio.sclfamily.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityLeaveRequestBinding extends ViewDataBinding {
    
    /**
     * In slot 0 (the root), content_leave_request is included, and its binding is stored in slot
     * 1.
     */
    private static final IncludedLayouts sIncludes;
    
    /**
     * Views found by id: the toolbar goes to slot 2 and the fab to slot 3.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[] {"content_leave_request"}, new int[] {1}, new int[] {com.solmerio.sclfamily.R.layout.content_leave_request});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.toolbar, 2);
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.fab, 3);
    }
    
    public final ContentLeaveRequestBinding contentLeaveRequest;
    public final FloatingActionButton fab;
    private final CoordinatorLayout coordinator;
    public final Toolbar toolbar;

    /**
     * Starts at -1, with all bits set, so pending work is reported before any invalidation.
     */
    private long dirtyFlags = -1;

    public ActivityLeaveRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slot layout: 0 is the coordinator root, 1 the included content binding, 2 the toolbar
        // and 3 the fab.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.contentLeaveRequest = (ContentLeaveRequestBinding) bindings[1];
        // Registers the included binding as a child of this one.
        setContainedBinding(contentLeaveRequest);
        this.fab = (FloatingActionButton) bindings[3];
        this.coordinator = (CoordinatorLayout) bindings[0];
        // Clears the plain tag once mapBindings has read it. setRootTag then links this binding to
        // the root.
        this.coordinator.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads the flags and resets them under the same lock that invalidateAll uses.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // This binding owns the included one, so it runs the included one's pending bindings.
        executeBindingsOn(this.contentLeaveRequest);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout also counts as pending here.
        if (contentLeaveRequest.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Value 2 marks this binding dirty. The included binding is invalidated on its own
            // just below.
            dirtyFlags = 2;
        }
        contentLeaveRequest.invalidateAll();
        requestRebind();
    }
    public static ActivityLeaveRequestBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged exactly "layout/activity_leave_request_0". Any other tag,
        // null included, throws.
        if (!"layout/activity_leave_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLeaveRequestBinding(bindingComponent, view);
    }
}
