/*
 * Tests call native modules through this class the way JavaScript would, without running any
 * JavaScript. The running Application must implement ReactApplication or the cast in context()
 * throws, and AwaitedPromise records each settlement at once, so a test reads the result on the
 * line after the call.
 */
package com.dalnelin.driver;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

/**
 * The JavaScript side of a test: it reaches the modules that MainApplication's host made, and awaits
 * their promises.
 */
public class JsSide {

    public static ReactApplicationContext context() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        // The cast is unchecked, so a wrong target type only fails with ClassCastException where
        // the caller assigns the result.
        return (T) context().getNativeModule(name);
    }

    /**
     * Holds what the module settled the promise with.
     */
    public static class AwaitedPromise implements Promise {
        /**
         * Neither field is ever cleared, so a reused instance keeps an earlier value after a later
         * call rejects, or an earlier code after a later call resolves.
         */
        public Object value;
        public String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            // A bare throwable carries no code, so its toString is stored as the code.
            code = throwable.toString();
        }

        @Override
        public void reject(String code, String message) {
            // The message is dropped; tests compare only the code.
            this.code = code;
        }
    }
}
