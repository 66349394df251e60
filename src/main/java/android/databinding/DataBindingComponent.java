package android.databinding;

/**
 * The component handed to every binding class. Every @BindingAdapter in this app is static, so
 * no binding needs an adapter instance from it and the interface has no members.
 */
public interface DataBindingComponent {
}
