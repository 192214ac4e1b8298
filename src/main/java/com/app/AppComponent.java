/*
 * Builds the component chain the activities use for injection: the application component, a
 * retained component, and an activity component. retainedComponentBuilder yields a new
 * RetainedComponent, whose activityComponentBuilder ignores the activity it is given and builds an
 * ActivityComponentImpl. That component's two inject methods hand the activity to a binder
 * together with a NotificationPermissionGate. The gate combines a preference-backed skip source
 * and a Firebase-backed one. The only state shared across the chain is the Application, which is
 * needed for the Firebase source.
 */
package com.app;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavotro.App;
import com.quavotro.feature.skippermission.domain.interactor.SkipPermissionUseCaseImpl;
import com.quavotro.ui.PermissionActivity;
import com.quavotro.ui.main.MainActivity;

import app.permission.notification.NotificationPermissionGate;
import app.permission.skip.PermissionSkipper;
import app.permission.skip.source.FirebaseSkipSource;
import app.permission.skip.source.PreferenceSkipSource;
import app.ui.PermissionActivityBinder;
import app.ui.PermissionActivityInjector;
import app.ui.callbacks.MainActivityBinder;
import app.ui.callbacks.MainActivityInjector;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The app's component graph in the shape Hilt generates: application, retained and activity
 * components. The activity component injects MainActivity and PermissionActivity with the
 * notification permission gate.
 */
public final class AppComponent implements GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
    /**
     * The only reader of this field is notificationPermissionGate, which uses it to get the
     * FirebaseAnalytics instance.
     */
    private final Application application;

    AppComponent(Application application) {
        this.application = application;
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call builds a new RetainedComponent with its own lifecycle object, because nothing
        // is cached at this level.
        return () -> new RetainedComponent();
    }

    /**
     * Every call builds a new gate, skipper and pair of skip sources, so MainActivity and
     * PermissionActivity never receive the same instance and no state carries over between
     * injections.
     */
    private NotificationPermissionGate notificationPermissionGate() {
        return new SkipPermissionUseCaseImpl(new PermissionSkipper.CombinedSkipper(
                new PreferenceSkipSource.PreferenceSkipSourceImpl(App.Companion.getPref().getPreferences()),
                new FirebaseSkipSource.FirebaseSkipSourceImpl(FirebaseAnalytics.getInstance(application))));
    }

    private final class RetainedComponent implements ActivityRetainedComponent, GeneratedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        // The lifecycle class is package-private, so it is held as an Object.
        private final Object lifecycle = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // The cast holds only if the factory's object implements ActivityRetainedLifecycle;
            // otherwise it throws ClassCastException on the first call.
            return (ActivityRetainedLifecycle) lifecycle;
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder() {
                @Override
                public ActivityComponentBuilder activity(Activity activity) {
                    // The activity is dropped and the same builder is returned, so the built
                    // component keeps no reference to it; activities reach the injector only as
                    // method arguments.
                    return this;
                }

                @Override
                public ActivityComponent build() {
                    // Each build gives a new ActivityComponentImpl, and the component keeps no
                    // per-activity state.
                    return new ActivityComponentImpl();
                }
            };
        }
    }

    private final class ActivityComponentImpl implements ActivityComponent, GeneratedComponent,
            MainActivityInjector, PermissionActivityInjector {
        @Override
        public void injectMainActivity(MainActivity activity) {
            // MainActivity receives a freshly built gate through MainActivityBinder.
            MainActivityBinder.bindAdState(activity, notificationPermissionGate());
        }

        @Override
        public void injectPermissionActivity(PermissionActivity activity) {
            // PermissionActivity receives its own new gate in the same way as MainActivity.
            PermissionActivityBinder.bindPermissionState(activity, notificationPermissionGate());
        }
    }
}
