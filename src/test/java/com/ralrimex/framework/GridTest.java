/*
 * Starts a Selenium grid hub and one Chrome node inside this JVM on loopback ports, then waits
 * until the hub reports a free slot. Each test opens a session through one of the remote launchers
 * against the hub's WebDriver endpoint and checks it reaches the test page. Each test quits its
 * session in finally, and the node and hub are stopped after the class.
 */
package com.ralrimex.framework;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.grid.selenium.GridLauncherV3;
import org.openqa.grid.shared.Stoppable;

/** Sessions on a real Selenium grid, a hub and a Chrome node started on loopback ports. */
public class GridTest {
    static Selenium page = Selenium.selenium;
    static Stoppable hub, node;
    static String hubURL;

    @BeforeClass
    public static void startHubAndNode() throws Exception {
        // The node starts Chrome through the driver executable named by this system property.
        System.setProperty("webdriver.chrome.driver", new File("src/main/resources/drivers/chromedriver.exe").getAbsolutePath());
        String hubPort = freePort(), hubAddress = "http://127.0.0.1:" + hubPort;
        hub = new GridLauncherV3().launch(new String[] { "-role", "hub", "-host", "127.0.0.1", "-port", hubPort });
        node = new GridLauncherV3().launch(new String[] { "-role", "node", "-host", "127.0.0.1", "-port", freePort(),
                "-hub", hubAddress });
        String api = hubAddress + "/grid/api/hub";
        // Polls the hub's status every 200 ms, at most 50 times, while it still reports no free
        // slot; the \A delimiter reads the whole response as one token. After about ten seconds it
        // gives up without failing.
        for (int i = 0; i < 50 && new Scanner(new URL(api).openStream()).useDelimiter("\\A").next().contains("\"free\": 0"); i++) {
            Thread.sleep(200);
        }
        hubURL = hubAddress + "/wd/hub";
    }

    static String freePort() throws Exception {
        // Binding port 0 lets the system choose a free port, which is released when the socket
        // closes.
        try (ServerSocket free = new ServerSocket(0)) {
            return String.valueOf(free.getLocalPort());
        }
    }

    @AfterClass
    public static void stopHubAndNode() {
        node.stop();
        hub.stop();
    }

    @Test
    public void remoteLauncherRetriesWithoutTheVersionTheNodeLacks() throws Exception {
        page.RemoteLauncher(hubURL, "chrome", "1", "LINUX", BrowserTest.PAGE);
        try {
            assertEquals("Test Page", page.driver.getTitle());
        } finally {
            page.Quit();
        }
    }

    @Test
    public void gridLauncherOpensASession() throws Exception {
        // The node offers "chrome"; the name as written by the caller must not replace it.
        page.GridLauncher(hubURL, "Chrome", BrowserTest.PAGE);
        try {
            assertEquals("Test Page", page.driver.getTitle());
        } finally {
            page.Quit();
        }
    }
}
