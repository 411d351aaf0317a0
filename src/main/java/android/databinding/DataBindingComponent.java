package android.databinding;

/**
 * The components the bindings are built with; the app has no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
