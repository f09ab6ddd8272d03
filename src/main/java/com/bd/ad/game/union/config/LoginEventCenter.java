/*
 * A single process-wide instance keeps its listeners in registration order and calls them in that
 * order.
 */
package com.bd.ad.game.union.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens that a user logged in or out. Calls come on the main thread.
 */
public class LoginEventCenter {
    private static final LoginEventCenter instance = new LoginEventCenter();

    private final List<LoginListener> listeners = new ArrayList<>();

    public interface LoginListener {
        void notifyLogin();

        void notifyLogout();
    }

    public static LoginEventCenter getInstance() {
        return instance;
    }

    public void addLoginListener(LoginListener listener) {
        // Duplicates, judged by equals, are ignored, so a screen that registers twice is notified
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public void notifyLogin() {
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException; such changes take effect from the next notification.
        for (LoginListener listener : new ArrayList<>(listeners)) {
            listener.notifyLogin();
        }
    }

    public void notifyLogout() {
        for (LoginListener listener : new ArrayList<>(listeners)) {
            listener.notifyLogout();
        }
    }
}
