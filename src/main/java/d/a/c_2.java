package d.a;

import androidx.activity.OnBackPressedDispatcher;

import d.o.i_2;

// Owner of an OnBackPressedDispatcher.
public interface c_2
        extends i_2 {
    OnBackPressedDispatcher c();
}
