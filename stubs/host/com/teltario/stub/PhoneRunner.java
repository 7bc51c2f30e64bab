/*
 * Stand-in for the phone as a host: runs the app under Robolectric with what the phone's framework
 * and vendor libraries give it (see Phone). Tests and the start run through it.
 */
package com.teltario.stub;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

public class PhoneRunner extends RobolectricTestRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.teltario.unlock.device")
                .addInstrumentedClass("com.teltario.unlock.PinCodeVerify")
                .build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {ShadowDevice.class, ShadowLockPatternUtils.class};
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        // Added last, so they take the place of Robolectric's own for the same methods.
        interceptors.add(new LoadLibrary());
        interceptors.add(new PasswordToHash());
        return interceptors;
    }

    /**
     * System.loadLibrary: a vendor library that the app asks for loads when the phone ships it; the
     * framework's own libraries are there, as Robolectric has them.
     */
    public static void loadLibrary(String library) {
        String caller = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).get().getClassName();
        if (caller.startsWith("com.teltario.") && !Phone.hasLibrary(library)) {
            throw new UnsatisfiedLinkError("the phone has no library " + library);
        }
    }

    /** LockPatternUtils.passwordToHash(String, int) of the older framework. */
    public static byte[] passwordToHash(Object lockPatternUtils, String password, int userId) {
        return Phone.passwordToHash(password);
    }

    public static class LoadLibrary extends PhoneCall {
        public LoadLibrary() {
            super("java.lang.System", "loadLibrary", MethodType.methodType(void.class, String.class));
        }
    }

    public static class PasswordToHash extends PhoneCall {
        public PasswordToHash() {
            super("com.android.internal.widget.LockPatternUtils", "passwordToHash",
                    MethodType.methodType(byte[].class, Object.class, String.class, int.class));
        }
    }

    /** Hands a framework call over to the static method of the same name above. */
    private static class PhoneCall extends Interceptor {
        private final MethodHandle target;

        PhoneCall(String className, String methodName, MethodType targetType) {
            super(new MethodRef(className, methodName));
            try {
                target = MethodHandles.lookup().findStatic(PhoneRunner.class, methodName, targetType);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                List<Object> arguments = new ArrayList<>();
                if (value != null) {
                    arguments.add(value);
                }
                arguments.addAll(Arrays.asList(params));
                try {
                    return target.invokeWithArguments(arguments);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) {
            return target.asType(type);
        }
    }
}
