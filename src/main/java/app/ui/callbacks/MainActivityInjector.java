/*
 * Injection hook that MainBaseActivity calls on its generated component during onCreate.
 */
package app.ui.callbacks;

import com.quavotro.ui.main.MainActivity;

public interface MainActivityInjector {
    void injectMainActivity(MainActivity activity);
}
