/*
 * Generates Java test-step code by scanning the live browser page, printing lines such as
 * page.ClickElement, page.Input and page.SelectElementByText for visible elements, or attribute
 * maps and text locators, to standard output. ScanElements(String) wraps the output of the
 * retrying private ScanElements() in a method header and closing brace. The element and attribute
 * scans cover the top-level document and then each iframe, returning to the top level before each
 * frame switch, so the driver ends inside the last frame when frames exist. Each scan overwrites
 * the inherited elements field.
 */
package com.ralrimex.framework;

import org.junit.Assert;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;

public class ElementScanner extends Selenium {

    /**
     * Prints each displayed input, textarea, select, button and link as its tag name followed by a
     * map of every DOM attribute name to its value, built in the page by the script. A
     * FrameworkException on one tag, or the AssertionError of FindElements for a tag the page lacks,
     * skips only that tag, and the remaining tags are still scanned.
     */
    private void scanAllAttributes() throws Exception {
        // The tag list fixes both which elements are dumped and the order their blocks appear in
        // the output.
        String[] tags = new String[] { "input", "textarea", "select", "button", "a" };
        // The driver must implement JavascriptExecutor, or this cast throws ClassCastException
        // before any tag is scanned.
        JavascriptExecutor executor = (JavascriptExecutor) selenium.driver;
        for (String tag : tags) {
            try {
                // name() compares the element name, so this XPath matches every element with that
                // tag wherever it sits in the document.
                elements = selenium.FindElements("//*[name()='" + tag + "']");
                for (int i = 0; i < elements.size(); i++) {
                    String tagname = elements.get(i).getTagName();
                    if (elements.get(i).isDisplayed()) {
                        // The script copies every attribute of arguments[0], the element passed as
                        // the extra argument, into a plain object that the driver returns as a
                        // map. A printed line therefore reads like input{type=text, name=q}.
                        System.out.println(tagname + executor.executeScript(
                                "var items = {}; for (index = 0; index < arguments[0].attributes.length; ++index) { items[arguments[0].attributes[index].name] = arguments[0].attributes[index].value }; return items;",
                                elements.get(i)));
                    }
                }
            } catch (FrameworkException | AssertionError ex) {
            }
        }
    }

    /**
     * Scans the current document first, then prints each iframe's id as a commented-out
     * switchToFrame line for reference, and then switches into each frame in turn from the
     * top-level document to scan it.
     */
    private void ScanAllAttributes() throws Exception {
        // The current context is scanned before any frame, so the caller decides what this first
        // pass sees.
        scanAllAttributes();
        // The frame count from TagCounter sets the range of frame indexes, while the ids printed
        // below come from a separate FindElements lookup.
        int frameCount = selenium.TagCounter("iframe");
        if (frameCount != 0) {
            elements = selenium.FindElements("//*[name()='iframe']");
            for (int i = 0; i < elements.size(); i++) {
                String id = elements.get(i).getAttribute("id");
                System.out.println("//page.switchToFrame(" + id + ")");
            }
            for (int frame = 0; frame < frameCount; frame++) {
                // The printed switchToFrame line comes before that frame's dump, so the output
                // shows which frame each block came from.
                System.out.println("page.switchToFrame(" + frame + ");");
                // Frame indexes are relative to the current document, so returning to the top
                // level first stops index 1 from being looked up inside frame 0.
                selenium.switchToDefaultContent();
                selenium.switchToFrame(frame);
                scanAllAttributes();
            }
        }
    }

    /**
     * Prints a text-based ClickElement step for every displayed element of the listed tags that
     * has non-empty text. For a displayed button whose text is Save, the line is
     * page.ClickElement("//button[text()='Save']");. Only the current document is scanned. A
     * FrameworkException or AssertionError skips only that tag.
     */
    public void scanAllText() throws Exception {
        String[] tags = new String[] { "input", "textarea", "select", "button", "a", "span" };
        for (String tag : tags) {
            try {
                elements = selenium.FindElements("//*[name()='" + tag + "']");
                for (int i = 0; i < elements.size(); i++) {
                    String tagText = elements.get(i).getText();
                    if (elements.get(i).isDisplayed()) {
                        if (!tagText.equals("")) {
                            System.out.println("page.ClickElement(\"//" + tag + "[text()='" + tagText + "']" + "\");");
                        }
                    }
                }
            } catch (FrameworkException | AssertionError ex) {
            }
        }
    }

    /**
     * Selenium.timeout counts attempts here, not seconds. Any exception from a pass starts a new
     * full pass from the top-level document, and reaching the limit fails the run with "timeout".
     * Each frame is entered from the top-level document, and the scan ends inside the last one.
     */
    private void ScanElements() throws Exception {
        int scanCount = 0;
        while (scanCount < 2) {
            try {
                // retry the scan until it succeeds or the attempt limit is reached
                for (int i = 0;; i++) {
                    if (i >= Selenium.timeout) {
                        Assert.fail("timeout");
                    }
                    try {
                        // Each attempt restarts at the top-level document, so a failure inside a
                        // frame does not leave the next attempt scanning from within that frame.
                        selenium.switchToDefaultContent();
                        scanElements();
                        int frameCount = selenium.TagCounter("iframe");
                        if (frameCount != 0) {
                            for (int frame = 0; frame < frameCount; frame++) {
                                System.out.println("page.switchToFrame(" + frame + ");");
                                selenium.switchToDefaultContent();
                                selenium.switchToFrame(frame);
                                scanElements();
                            }
                        }
                        // Returning ends the retries after one complete pass. Lines printed by
                        // failed attempts stay in the output, so a retried pass repeats them.
                        return;
                    } catch (Exception e) {
                    }
                }
            } catch (StaleElementReferenceException e) {
                scanCount = scanCount + 1;
            }
        }
    }

    /**
     * Turns the page title into a method name, so "Login Page" becomes login_page and the steps
     * are bracketed by "public void login_page() throws Exception {" and "}". Only spaces are
     * replaced, and other characters pass through unchanged.
     */
    public void ScanElements(String page) throws Exception {
        String name = page.toLowerCase().replaceAll(" ", "_");
        System.out.println("public void " + name + "() throws Exception {");
        ScanElements();
        System.out.println("}");
    }

    /**
     * Starts at the top-level document, so the first attribute pass covers the main page before
     * the frames are walked.
     */
    public void ScanElementsWithAllAttributes() throws Exception {
        System.out.println(System.lineSeparator() + "Elements with all attributes:");
        selenium.switchToDefaultContent();
        ScanAllAttributes();
    }

    private void scanElements() throws Exception {
        scanElements("//*");
    }

    /**
     * For each displayed element, the first of id, class, name, title, aria-label and href with a
     * non-empty value becomes the locator, and the tag decides which step is printed. A
     * FrameworkException from the lookup silently ends the scan of this document.
     */
    private void scanElements(String locator) throws Exception {
        try {
            elements = selenium.FindElements(locator);
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).isDisplayed()) {
                    String tag = elements.get(i).getTagName();
                    String[] attributes = new String[] { "id", "class", "name", "title", "aria-label", "href" };
                    for (String attribute : attributes) {
                        String attValue = elements.get(i).getAttribute(attribute);
                        String attXpath;
                        if (!attribute.equals("id")) {
                            attXpath = "//*[@" + attribute + "='" + attValue + "']";
                        } else {
                            attXpath = attValue;
                        }
                        try {
                            // Empty values are skipped. A null value throws here, and the
                            // NullPointerException catch likewise moves on to the next attribute.
                            if (!attValue.equals("")) {
                                // For an input with no type attribute, type is null and
                                // equalsIgnoreCase throws, so that attribute is skipped and the
                                // next one in the list is tried.
                                final String type = elements.get(i).getAttribute("type");
                                switch (tag) {
                                    case "input":
                                        // Checkboxes get a click step, and every other input gets
                                        // an Input step with an empty value to fill in.
                                        if (type.equalsIgnoreCase("checkbox")) {
                                            System.out.println("page.ClickElement(\"" + attXpath + "\"); //tag='" + tag
                                                    + "' and @type='checkbox'");
                                        } else {
                                            System.out
                                                    .println("page.Input(\"" + attXpath + "\", \"\");");
                                        }
                                        break;
                                    case "textarea":
                                        System.out.println("page.Input(\"" + attXpath + "\", \"\");");
                                        break;
                                    case "button":
                                        System.out.println(
                                                "page.ClickElement(\"" + attXpath + "\"); //tag='" + tag + "'");
                                        break;
                                    case "a":
                                        System.out.println(
                                                "page.ClickElement(\"" + attXpath + "\"); //tag='" + tag + "'");
                                        break;
                                    case "select":
                                        System.out.println(
                                                "page.SelectElementByText(\"" + attXpath + "\", \"option value\");");
                                        break;
                                    case "iframe":
                                        // Iframes are printed commented out, as a reference for a
                                        // switchToFrame call.
                                        System.out.println("//page.switchToFrame(" + attXpath + ")");
                                        break;
                                    default:
                                        break;
                                }
                                // This break leaves the attribute loop, so each element yields at
                                // most one line. Tags that print nothing also stop the search
                                // here.
                                break;
                            }
                        } catch (NullPointerException ex1) {
                        }
                    }
                }
            }
        } catch (FrameworkException ex) {
        }
    }
}
