/*
 * Lazily builds one Hilt ActivityComponentManager for each activity and injects the activity
 * through it before AppCompat's onCreate runs. getComponent uses double-checked locking on a
 * volatile field and a dedicated lock object, so concurrent first calls create only one manager.
 * The generated component is cast to MainActivityInjector and the activity to MainActivity, so
 * either cast throws if the component or subclass doesn't match.
 */
package app.ui.callbacks;

import android.os.Bundle;

import com.quavotro.ui.main.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class MainBaseActivity extends AppCompatActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager component;
    public final Object lock = new Object();

    public final ActivityComponentManager getComponent() {
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    component = createComponent();
                }
            }
        }
        return component;
    }

    public ActivityComponentManager createComponent() {
        return new ActivityComponentManager(this);
    }

    public void injectMain() {
        MainActivityInjector injector = (MainActivityInjector) generatedComponent();
        UnsafeCasts.unsafeCast(this);
        injector.injectMainActivity((MainActivity) this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponent().generatedComponent();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Injection runs before super.onCreate so the injected fields are already set when
        // superclass lifecycle code runs.
        this.injectMain();
        super.onCreate(bundle);
    }
}
