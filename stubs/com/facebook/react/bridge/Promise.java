// Stand-in for React Native's Promise (React Native's bridge cannot run here): the JavaScript side hands
// one in and awaits it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);
}
