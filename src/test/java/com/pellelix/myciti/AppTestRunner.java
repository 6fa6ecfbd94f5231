package com.pellelix.myciti;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application with its own data folder. The app's process-wide singletons are cleared before each
 * test, as a new process would have them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[][] SINGLETONS = {
            {"com.pellelix.myciti.data.loader.MyCitiDataLoader", "instance"},
            {"com.pellelix.myciti.database.provider.MyCitiDatabaseHelper", "instance"},
            {"com.pellelix.myciti.database.provider.MyCitiReadDatabaseHelper", "instance"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String[] singleton : SINGLETONS) {
            Field field = loader.loadClass(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field pending = loader.loadClass(SINGLETONS[0][0]).getDeclaredField("pendingTasks");
        pending.setAccessible(true);
        pending.set(null, new AtomicInteger());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The start's data loading thread is let finish before the application goes away.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // The test's own TestApp reads the test's preferences.
            Method started = bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(TestApp.class.getName()).getDeclaredMethod("dataLoaderStarted");
            started.setAccessible(true);
            for (int i = 0; i < 400 && (!(Boolean) started.invoke(null) || TestApp.dataLoaderRunning()); i++) {
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
