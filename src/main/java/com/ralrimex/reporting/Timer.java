/*
 * Times named page steps with Spring's StopWatch. Each step starts a task, drives the Selenium
 * page object (waiting for an element, or clicking one and then waiting), stops the task and
 * prints and returns the last task's milliseconds. startTimer must be paired with a stop, because
 * StopWatch runs one task at a time and stopAndGetTime stops without checking.
 */
package com.ralrimex.reporting;

import com.ralrimex.framework.Selenium;

import org.junit.Assert;
import org.springframework.util.StopWatch;

public class Timer extends StopWatch {
    public String name;
    /**
     * Holds the value last passed to stopTimer(boolean) and starts as true.
     */
    boolean PassFail = true;
    private Selenium page = new Selenium();

    public void startTimer(String name) {
        // Spaces are removed only from the stored name used in messages, so "Log In" prints as
        // "LogIn" while the task keeps "Log In".
        this.name = name.replaceAll(" ", "");
        this.start(name);

   }
    public void stopTimer() throws Exception {
        if(this.isRunning()) {
            super.stop();
        }
    }
    public void stopTimer(boolean passed) throws Exception {
        this.PassFail = passed;
        if(this.isRunning()){
            super.stop();
            // Fails the test only when the step is marked failed and the timer was still running;
            // an already stopped timer keeps the flag and returns quietly.
            if(!this.PassFail){
                Assert.fail("Failure of " +name);
            }
        }
    }
    public long stopAndGetTime() throws Exception{
        super.stop();
        System.out.println("\nTotal Time (ms) for '" +name +"': " +this.getLastTaskTimeMillis());
        return this.getLastTaskTimeMillis();
    }

    public long timerWait(String name, long wait, String element) throws Exception {
        this.startTimer(name);
        this.page.WaitForElement(wait, element);
        return this.stopAndGetTime();
    }

    public long timerWait(String name, String element) throws Exception {
        // Uses a wait of 60 when none is given.
        return this.timerWait(name, 60, element);
    }

    public long timerClickAndWait(String name, long wait, String elementToClick, String elementToVerify) throws Exception {
        this.startTimer(name);
        // The click happens after the task starts, so the returned time covers the click plus the
        // wait.
        page.MoveAndClick(elementToClick);
        this.page.WaitForElement(wait, elementToVerify);
        return this.stopAndGetTime();
    }

    public long timerClickAndWait(String name, String element, String elementToVerify) throws Exception {
        return this.timerClickAndWait(name, 60, element, elementToVerify);
    }

}
