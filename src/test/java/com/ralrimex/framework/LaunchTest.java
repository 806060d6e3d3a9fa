/*
 * Opens a session against a loopback HTTP server and checks resizing, refreshing, clearing cookies
 * and quitting. It then checks that launching a browser whose driver executable is absent fails
 * with the framework's exception.
 */
package com.ralrimex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.sun.net.httpserver.HttpServer;

/** A local browser opened at a URL, resized, refreshed, cleared of cookies and quit. */
public class LaunchTest {

    @Test
    public void launchesResizesRefreshesClearsCookiesAndQuits() throws Exception {
        // Cookies need an http page: a loopback server that answers every request with an empty page.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Selenium page = Selenium.selenium.initialise();
        try {
            page.LaunchBrowserWithURL("chrome", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            page.ResizeBrowser(800, 600);
            assertEquals(new Dimension(800, 600), page.driver.manage().window().getSize());
            JavascriptExecutor script = (JavascriptExecutor) page.driver;
            // The cookie must survive the refresh while the window variable is lost, showing a
            // real reload; clearBrowserCache then empties the cookies.
            script.executeScript("document.cookie = 'kept=1'; window.mark = 1;");
            page.Refresh();
            assertNull(script.executeScript("return window.mark;"));
            assertEquals("kept=1", script.executeScript("return document.cookie;"));
            page.clearBrowserCache();
            assertEquals("", script.executeScript("return document.cookie;"));
        } finally {
            page.Quit();
            server.stop(0);
        }
        // Once the session is quit, the driver holds no session id.
        assertNull(((RemoteWebDriver) page.driver).getSessionId());
    }

    @Test
    public void browserWithoutItsDriverExecutableFails() {
        // The failure arrives wrapped in FrameworkException, whose message starts with the
        // method's name.
        FrameworkException e = assertThrows(FrameworkException.class, () -> Selenium.selenium.Browser("firefox"));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Browser failed "));
    }
}
