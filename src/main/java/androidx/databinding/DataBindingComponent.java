package androidx.databinding;

/**
 * What the Android Gradle plugin generates for the app: the component interface the binding
 * classes take. The app's layouts use no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
