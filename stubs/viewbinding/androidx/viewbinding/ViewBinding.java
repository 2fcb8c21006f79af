// Stand-in for androidx.databinding:viewbinding, which the registry does not serve: only what the
// binding classes in com.ixmelor.app.databinding call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of one inflated layout; getRoot is the layout's root view. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
