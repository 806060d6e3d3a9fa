package com.ralrimex.example;

import java.io.File;

import com.ralrimex.framework.ElementScanner;
import com.ralrimex.framework.Selenium;
import com.ralrimex.reporting.Timer;

/**
 * Uses the library as a test suite would: opens a local page in Chrome, types, clicks, checks the
 * title, takes a screenshot, prints script lines for the page and times a step.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Selenium page = Selenium.selenium;
        page.LaunchBrowserWithURL("chrome", new File("src/test/resources/page.html").toURI().toString());
        try {
            page.Input("name", "Ada");
            page.ClickElement("save");
            page.Assert("title", "Test Page");
            page.takeScreenshot("example");
            new ElementScanner().ScanElements("Test Page");
            page.switchToDefaultContent();
            new Timer().timerClickAndWait("save again", 5, "again", "out");
        } finally {
            page.Quit();
        }
    }
}
