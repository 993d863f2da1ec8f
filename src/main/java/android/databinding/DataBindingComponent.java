package android.databinding;

/**
 * The app side of data binding that the compiler generates into every app; empty, as the app has
 * no instance binding adapters.
 */
public interface DataBindingComponent {
}
