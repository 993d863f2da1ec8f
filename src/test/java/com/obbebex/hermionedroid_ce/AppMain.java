package com.obbebex.hermionedroid_ce;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main(): Robolectric needs a JUnit runner, so main() runs RunApp through JUnitCore. */
public final class AppMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
            System.out.println("APP> ! the run failed: " + f.getException());
        }
        System.setSecurityManager(null); // RunApp's exit guard, still in place when its run failed
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
