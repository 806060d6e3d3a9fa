package com.ralrimex.framework;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.function.ThrowingRunnable;

/** Runs a step and returns what it printed to System.out, which is put back afterwards. */
public class Printed {
    public static String by(ThrowingRunnable step) throws Throwable {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            step.run();
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }
}
