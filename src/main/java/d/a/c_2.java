/*
 * Any implementer must also supply a Lifecycle, since the interface extends LifecycleOwner.
 */
package d.a;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

// Owner of an OnBackPressedDispatcher.
public interface c_2
        extends LifecycleOwner {
    OnBackPressedDispatcher c();
}
