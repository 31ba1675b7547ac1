/*
 * Extends Robolectric's runner so that every test class shares one stub API server. The server
 * starts lazily in the first runner constructed, and its URL is published as the nortevan.api
 * system property. The server's classes and this runner are kept out of the sandbox class loader,
 * and croutons are cancelled after every test.
 */
package com.nortevan.android.apps.nortevan;

import com.nortevan.stubs.server.ApiServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the REST API replacement of stubs/server: one server per
 * JVM, started before any app class loads, and shared with the tests (its package is left out of
 * Robolectric's sandbox, so a test's own calls reach the same server that the app talks to).
 */
public class ApiTestRunner extends RobolectricTestRunner {

    public static ApiServer sServer;

    public ApiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Locking on the class makes runners built in parallel start just one server; port 0 lets
        // the system pick a free port.
        synchronized (ApiTestRunner.class) {
            if (sServer == null) {
                sServer = ApiServer.start(0);
                System.setProperty("nortevan.api", sServer.baseUrl());
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions the sandbox would load its own copy of the server package and
        // of this class, and that copy's sServer would be null.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.nortevan.stubs.server")
                .doNotAcquireClass(ApiTestRunner.class.getName())
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NoCroutonLeft.class;
    }

    /**
     * A crouton still shown when a test ends would head the crouton queue for good (the test's
     * looper, with the crouton's removal, is gone), and hold back every later test's croutons.
     */
    public static class NoCroutonLeft extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            Crouton.cancelAllCroutons();
            super.afterTest(method);
        }
    }
}
