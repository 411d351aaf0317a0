/*
 * Lets the data-binding library find a binding class for each of the app's four binding layouts.
 * getLayoutId turns the tag on an inflated root view into a layout id, and getDataBinder turns
 * that id into a binding for the view. An unknown tag gives 0 and an unknown id gives null.
 */
package android.databinding;

import android.view.View;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.databinding.ActivityLeaveRequestBinding;
import com.solmerio.sclfamily.databinding.ActivityOdtourRequestBinding;
import com.solmerio.sclfamily.databinding.ContentLeaveRequestBinding;
import com.solmerio.sclfamily.databinding.ContentOdtourRequestBinding;

/**
 * Maps the app's data-binding layouts to their binding classes for the data-binding library.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Each branch binds the given root view with the bindingComponent passed in; a layout id
     * outside these four gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_leave_request) {
            return ActivityLeaveRequestBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.content_leave_request) {
            return ContentLeaveRequestBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.activity_odtour_request) {
            return ActivityOdtourRequestBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.content_odtour_request) {
            return ContentOdtourRequestBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * The form for several root views binds none of these layouts and always returns null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags have the form layout/<name>_0. A tag that matches none, or null, gives 0, because
     * equals is called on the literal.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_leave_request_0".equals(tag)) {
            return R.layout.activity_leave_request;
        }
        if ("layout/content_leave_request_0".equals(tag)) {
            return R.layout.content_leave_request;
        }
        if ("layout/activity_odtour_request_0".equals(tag)) {
            return R.layout.activity_odtour_request;
        }
        if ("layout/content_odtour_request_0".equals(tag)) {
            return R.layout.content_odtour_request;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
