/*
 * Exercises the framework in one Chrome session that every test shares through the Selenium
 * singleton. The session is launched once, quit after the class, and before each test returned to
 * the top document and reloaded. Most tests act through framework methods, then read the page's
 * log element, whose text grows event by event. An expected string such as "up-save save"
 * therefore fixes both which events fired and their order. Printing methods are checked by
 * capturing System.out with Printed.
 */
package com.ralrimex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

import com.ralrimex.reporting.Timer;

/** The page, element, window, frame, scan, output and timer methods, in one Chromium session on a local page. */
public class BrowserTest {
    static final String PAGE = new File("src/test/resources/page.html").toURI().toString();
    static Selenium page = Selenium.selenium;

    @BeforeClass
    public static void launch() throws Exception {
        page.setTimeout(2);
        page.LaunchBrowserWithURL("chrome", PAGE);
    }

    @AfterClass
    public static void quit() throws Exception {
        page.Quit();
    }

    @Before
    public void openThePage() throws Exception {
        // Some tests end inside a frame; without this, lookups in the next test would search that
        // frame instead of the page.
        page.switchToDefaultContent();
        // Reloading starts each test from the page's initial state, so the expected log strings
        // hold only that test's events.
        page.URL(PAGE);
    }

    static String log() throws Exception {
        return page.FindElement("out").getText();
    }

    /**
     * Goes straight to the driver by id, bypassing the framework's locator parsing, in whichever
     * frame is current; the frame test uses it to prove each switch.
     */
    static String framed() {
        return page.driver.findElement(By.id("framed")).getText();
    }

    /**
     * The folder for screenshots and redirected output: log, today's date as day_month_year, then
     * the environment name.
     */
    static String logFolder() throws Exception {
        return "log/" + page.utils().getCurrentDateTime("dd_MM_yyyy") + "/" + page.getEnv() + "/";
    }

    @Test
    public void countsElements() throws Exception {
        // Counting accepts XPath, a tag name and CSS; the attribute selector finds two because
        // only the checkbox and file input carry a type attribute.
        assertEquals(5, page.ElementCounter("//button"));
        assertEquals(3, page.TagCounter("input"));
        page.AssertElementCount("#pick > option", 2);
        assertEquals(2, page.ElementCounter("*[type]"));
        assertThrows(AssertionError.class, () -> page.AssertElementCount("//button", 1));
    }

    @Test
    public void everyLocatorFormFindsItsElement() throws Exception {
        // Each pair is a locator form and the id it must reach. A {n} suffix picks the n-th match
        // counted from one, so @Save{2} gives "again", whose text "Save again" is the second match
        // for Save.
        String[][] forms = { { "xpath=//button", "save" }, { "xpath=//button{2}", "again" }, { "//button{2}", "again" },
                { "/html/body/select", "pick" }, { "@name=user", "name" }, { "@class=field", "name" },
                { "@value=keep", "save" }, { "@title=Name", "name" }, { "@Save", "save" }, { "@Save{2}", "again" },
                { "css=select", "pick" }, { "#check", "check" }, { "body > textarea", "notes" }, { "id=file", "file" },
                { "newwin", "newwin" } };
        for (String[] form : forms) {
            assertEquals(form[0], form[1], page.FindElement(form[0]).getAttribute("id"));
        }
    }

    @Test
    public void clicksMovesAndDrags() throws Exception {
        page.Click("save");
        page.ClickText("Save again");
        page.ClickElement("save");
        page.DragAndDropElement("box", "again");
        page.MoveToElement("box");
        page.ClickAtCoordinates(0, 0);
        page.DoubleClick("box");
        page.RightClick("box");
        // Clicks give "up-" plus the id, then the button's own entry. The drag gives "over down
        // up-again" and the move "over". The zero-offset click gives "down up-box", so it lands
        // where the pointer already is. The double click gives two down/up pairs and "dbl"; the
        // right click gives "down ctx up-box".
        assertEquals("up-save save up-again again up-save save over down up-again over down up-box "
                + "down up-box down up-box dbl down ctx up-box", log());
    }

    @Test
    public void fillsFormsAndPressesKeys() throws Exception {
        page.Input("name", "Ada");
        page.SelectElementByText("pick", "Two");
        page.SelectCheckbox("check");
        // Selecting a checked box must not click it: the log holds two "up-check" entries, the
        // second from the unselect.
        page.SelectCheckbox("check");
        assertTrue(page.FindElement("check").isSelected());
        page.UnSelectCheckbox("check");
        assertFalse(page.FindElement("check").isSelected());
        page.uploadFile("file", new File("src/test/resources/page.html").getAbsolutePath());
        page.keyPressDown("notes");
        page.keyPressUp("notes");
        page.keyPressRight("notes");
        page.keyPressLeft("notes");
        page.keyPressReturn("notes");
        // The no-argument key presses must reach the page too; the log repeats the same five key
        // names.
        page.keyPressDown();
        page.keyPressUp();
        page.keyPressRight();
        page.keyPressLeft();
        page.keyPressReturn();
        page.ScrollToElement("bottom");
        assertEquals("Ada", page.FindElement("name").getAttribute("value"));
        assertEquals("Two", page.FindElement("pick").getAttribute("value"));
        // Browsers report a chosen file as C:\fakepath\ plus its name, whatever the real path.
        assertEquals("C:\\fakepath\\page.html", page.FindElement("file").getAttribute("value"));
        assertEquals("up-pick up-check up-check ArrowDown ArrowUp ArrowRight ArrowLeft Enter ArrowDown ArrowUp ArrowRight ArrowLeft Enter", log());
        // A positive vertical offset shows ScrollToElement moved the window down to the element
        // "bottom".
        assertTrue((Long) ((JavascriptExecutor) page.driver).executeScript("return window.pageYOffset;") > 0);
    }

    @Test
    public void waitsAndKeepsTheCallersTimeout() throws Exception {
        page.WaitForPageToLoad();
        page.WaitForElement("save");
        // Enters the first iframe, so the script below runs there and adds a paragraph after 200
        // ms.
        page.switchToTag("iframe", 0);
        ((JavascriptExecutor) page.driver).executeScript("setTimeout(function() { document.body.appendChild(document.createElement('p')); }, 200);");
        long start = System.currentTimeMillis();
        // Even with a ten-second wait the switch must return once the paragraph appears; the 3000
        // ms bound fails it if it waits longer.
        page.setTimeout(10);
        try {
            page.switchToTag("p", 1);
        } finally {
            // Restored in finally so a failure cannot leave ten seconds for the rest of the class.
            page.setTimeout(2);
        }
        assertTrue(System.currentTimeMillis() - start < 3000);
        AssertionError missing = assertThrows(AssertionError.class, () -> page.FindElement("nope"));
        // The message names the locator and the restored two-second wait.
        assertEquals("Find Element Failed, cannot find element nope in 2seconds", missing.getMessage());
    }

    @Test
    public void checksThePage() throws Exception {
        // Title matching ignores case: "test page" matches "Test Page".
        assertTrue(page.PageShouldContainTitle("test page"));
        assertTrue(page.PageShouldContainElement("save"));
        assertFalse(page.PageShouldContainElement("hidden"));
        assertTrue(page.PageShouldContainText("Save again"));
        page.Assert("title", "Test Page");
        page.Assert("text", "Save again");
        page.Assert("element", "pick");
        assertThrows(AssertionError.class, () -> page.Assert("title", "Other"));
        assertTrue(page.isElementVisible("save"));
        assertFalse(page.isElementVisible("hidden"));
        assertFalse(page.isElementVisible("nope"));
    }

    @Test
    public void readsThePage() throws Throwable {
        assertEquals("Test Page", page.PrintPageTitle());
        assertTrue(page.PrintPageBody().startsWith("One\nTwo\nSave Save again"));
        assertEquals("Save", page.PrintPageElement("save"));
        // Both print each match's text or attribute on its own line instead of returning it.
        assertEquals("Save\nSave again\nAlert\nAsk\nSure\n", Printed.by(() -> page.PrintPageElements("//button")));
        assertEquals("name\ncheck\nfile\n", Printed.by(() -> page.PrintElementAttributes("//input", "id")));
    }

    @Test
    public void answersAlertsAndPrompts() throws Exception {
        page.Click("alert");
        assertEquals("Hello", page.getAlertText());
        page.Confirm();
        page.Click("ask");
        // alertInput types into the open prompt and Confirm submits it; the page logs the answer,
        // and the dismissed confirm logs false.
        page.alertInput("Bob");
        page.Confirm();
        page.Click("sure");
        page.Dismiss();
        assertEquals("up-alert up-ask Bob up-sure false", log());
    }

    @Test(timeout = 30000)
    public void movesBetweenWindows() throws Exception {
        page.Click("newwin");
        page.Click("newwin");
        page.switchToNewWindow();
        page.WaitForPageToLoad();
        assertEquals("Second", page.driver.getTitle());
        page.switchToParentWindow();
        page.switchToWindow(1);
        page.switchToParentWindow();
        assertEquals("Test Page", page.driver.getTitle());
        // Only one window is left, so later tests in the shared session see just the test page.
        assertEquals(1, page.driver.getWindowHandles().size());
    }

    @Test
    public void movesBetweenFrames() throws Exception {
        // Entered by index, by the string "inn", by attribute name and value, and by a locator for
        // the frame element.
        page.switchToFrame(0);
        assertEquals("Framed", framed());
        page.switchToParentFrame();
        page.switchToFrame("inn");
        assertEquals("Framed", framed());
        page.switchToDefaultContent();
        page.switchToFrame("name", "innerframe");
        assertEquals("Framed", framed());
        page.switchToDefaultContent();
        page.switchToFrameElement("inner");
        assertEquals("Framed", framed());
    }

    @Test
    public void takesScreenshotsUnderTheEnvironmentName() throws Exception {
        assertTrue(page.getEnv(), page.getEnv().matches("chrome_[0-9.]+_LINUX"));
        File shot = new File(logFolder() + "shot.png");
        shot.delete();
        page.takeScreenshot("shot");
        // The first four bytes of the PNG signature, required of both the saved file and the
        // in-memory capture.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        assertArrayEquals(png, Arrays.copyOf(Files.readAllBytes(shot.toPath()), 4));
        assertArrayEquals(png, Arrays.copyOf(page.ScreenshotCapture(), 4));
    }

    @Test
    public void scansElementsIntoScriptLines() throws Throwable {
        // ScanElements prints a method named from the title in lower case with underscores. It
        // follows with one line per control in page order: Input for fields, ClickElement with a
        // tag comment for clickables, SelectElementByText for the select. Last come the iframes,
        // their count, and per frame a switch by index and its controls.
        assertEquals("public void test_page() throws Exception {\n"
                + "page.Input(\"name\", \"\");\n"
                + "page.ClickElement(\"check\"); //tag='input' and @type='checkbox'\n"
                + "page.SelectElementByText(\"pick\", \"option value\");\n"
                + "page.Input(\"notes\", \"\");\n"
                + "page.Input(\"file\", \"\");\n"
                + "page.ClickElement(\"save\"); //tag='button'\n"
                + "page.ClickElement(\"again\"); //tag='button'\n"
                + "page.ClickElement(\"newwin\"); //tag='a'\n"
                + "page.ClickElement(\"alert\"); //tag='button'\n"
                + "page.ClickElement(\"ask\"); //tag='button'\n"
                + "page.ClickElement(\"sure\"); //tag='button'\n"
                + "//page.switchToFrame(inner)\n"
                + "//page.switchToFrame(second)\n"
                + "\nTotal iframe found: 2\n"
                + "page.switchToFrame(0);\n"
                + "page.ClickElement(\"framed\"); //tag='a'\n"
                + "page.switchToFrame(1);\n"
                + "page.ClickElement(\"inside\"); //tag='button'\n"
                + "}\n", Printed.by(() -> new ElementScanner().ScanElements("Test Page")));
        // The scan ends inside the last frame, which lacks every tag but a button.
        assertEquals("page.ClickElement(\"//button[text()='In']\");\n", Printed.by(() -> new ElementScanner().scanAllText()));
    }

    @Test
    public void listsTheAttributesOfVisibleControls() throws Throwable {
        // Each visible control prints as tag and attribute map; the expected lines list names
        // alphabetically and give the markup value "old".
        String printed = Printed.by(() -> new ElementScanner().ScanElementsWithAllAttributes());
        assertTrue(printed, printed.startsWith("\nElements with all attributes:\n"
                + "input{class=field, id=name, name=user, title=Name, value=old}\n"));
        assertTrue(printed, printed.contains("\nbutton{id=save, onclick=log('save'), value=keep}\n"));
        // Each frame lacks every control but one.
        assertTrue(printed, printed.endsWith("\n//page.switchToFrame(inner)\n//page.switchToFrame(second)\n"
                + "page.switchToFrame(0);\na{href=#, id=framed}\npage.switchToFrame(1);\nbutton{id=inside}\n"));
    }

    @Test
    public void sendsSystemOutToAFileOrToBoth() throws Exception {
        PrintStream console = System.out;
        try {
            new Utils().outputToFile("only");
            System.out.println("to the file");
            // printToFile keeps writing to the stream current at the time, here only.txt, and adds
            // both.txt, so "to both" reaches both files.
            new Utils().printToFile("both.txt");
            System.out.println("to both");
        } finally {
            System.setOut(console);
        }
        assertEquals(Arrays.asList("to the file", "to both"), Files.readAllLines(new File(logFolder() + "only.txt").toPath()));
        assertEquals(Arrays.asList("to both"), Files.readAllLines(new File(logFolder() + "both.txt").toPath()));
    }

    @Test
    public void timesSteps() throws Throwable {
        Timer timer = new Timer();
        // startTimer prints nothing; stopAndGetTime prints the elapsed milliseconds under the step
        // name with its spaces removed, so "a step" shows as "astep".
        String printed = Printed.by(() -> {
            timer.startTimer("a step");
            Thread.sleep(50);
            assertTrue(timer.stopAndGetTime() >= 50);
        });
        assertTrue(printed, printed.matches("\nTotal Time \\(ms\\) for 'astep': \\d+\n"));
        timer.timerWait("wait", 2, "save");
        // The click happens once and the wait is for the log element; the log shows a single save.
        timer.timerClickAndWait("click", 2, "save", "out");
        assertEquals("up-save save", log());
        timer.startTimer("stopped step");
        timer.stopTimer();
        assertFalse(timer.isRunning());
        timer.startTimer("passed step");
        timer.stopTimer(true);
        assertFalse(timer.isRunning());
        timer.startTimer("failing step");
        AssertionError failed = assertThrows(AssertionError.class, () -> timer.stopTimer(false));
        assertEquals("Failure of failingstep", failed.getMessage());
    }
}
