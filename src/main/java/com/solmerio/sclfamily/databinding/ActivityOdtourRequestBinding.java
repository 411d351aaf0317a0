/*
 * Binds the OD/tour request screen: a coordinator root, a floating action button and an included
 * content layout with its own ContentOdtourRequestBinding. The constructor maps the tree once into
 * three slots and keeps typed references to them. No variables or observed fields are declared, so
 * a rebind clears a flag and runs the included binding. bind refuses a root with the wrong tag.
 */
package com.solmerio.sclfamily.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityOdtourRequestBinding extends ViewDataBinding {
    
    /**
     * In slot 0, content_odtour_request is included, and its binding is stored in slot 1.
     */
    private static final IncludedLayouts sIncludes;
    
    /**
     * Only the fab is found by id, in slot 2.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[] {"content_odtour_request"}, new int[] {1}, new int[] {com.solmerio.sclfamily.R.layout.content_odtour_request});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.solmerio.sclfamily.R.id.fab, 2);
    }
    
    public final ContentOdtourRequestBinding contentOdtourRequest;
    public final FloatingActionButton fab;
    public final CoordinatorLayout rootLayout;

    /**
     * Starts at -1, so a freshly built binding reports pending work.
     */
    private long dirtyFlags = -1;

    public ActivityOdtourRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slot layout: 0 is the coordinator root, 1 the included content binding and 2 the fab.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.contentOdtourRequest = (ContentOdtourRequestBinding) bindings[1];
        setContainedBinding(contentOdtourRequest);
        this.fab = (FloatingActionButton) bindings[2];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // The root is kept public as rootLayout. Its plain tag is cleared after mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swaps the flags to zero under the lock that invalidateAll also takes.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The included binding is run from here because this layout contains it.
        executeBindingsOn(this.contentOdtourRequest);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Unrun bindings in the included layout keep this one pending too.
        if (contentOdtourRequest.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Value 2 marks this binding dirty. The included binding gets its own invalidation.
            dirtyFlags = 2;
        }
        contentOdtourRequest.invalidateAll();
        requestRebind();
    }
    public static ActivityOdtourRequestBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag must equal "layout/activity_odtour_request_0". Otherwise a RuntimeException
        // names the tag that was found.
        if (!"layout/activity_odtour_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOdtourRequestBinding(bindingComponent, view);
    }
}
