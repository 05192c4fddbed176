package com.pelvibex.tacz;

import host.MixinHost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots Mixin before any test class loads the bullet class; fails the run when the mixin does not apply. */
public class MixinBootListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            MixinHost.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
