/*
 * Checks Utils on its own, without a browser: folder setup, time stamps and caller names. It also
 * compares files and folders against a baseline, inside a temporary folder that JUnit creates and
 * deletes for each test.
 */
package com.ralrimex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Folders, names and time stamps, and file comparison. */
public class UtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    Utils utils = new Utils();

    @Test
    public void makesFoldersForOutputAndScreenshots() {
        String dir = temp.getRoot() + "/out";
        // setDir creates the folder and leaves the subfolder as "."; setScreenshotsDir adds and
        // creates a screenshots subfolder and makes it current.
        utils.setDir(dir);
        assertTrue(new File(dir).isDirectory());
        assertEquals(".", utils.getSubDir());
        utils.setScreenshotsDir(dir);
        assertTrue(new File(dir + "/screenshots").isDirectory());
        assertEquals(dir + "/screenshots", utils.getDir());
        assertEquals("screenshots", utils.getSubDir());
    }

    @Test
    public void namesAndTimeStamps() throws Exception {
        assertTrue(utils.getCurrentTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals(utils.getCurrentTimeStamp().substring(0, 4), utils.getCurrentDateTime("yyyy"));
        assertFalse(utils.getHostName().isEmpty());
        assertEquals(System.getProperty("user.name"), utils.getUserName());
        // The names come from the caller, so they must name this test method and class.
        assertEquals("com.ralrimex.framework.UtilsTest.namesAndTimeStamps", utils.getClassMethodName());
        assertEquals("com.ralrimex.framework.UtilsTest", utils.getClassName());
        assertEquals("namesAndTimeStamps", utils.getMethodName());
        String userDir = System.getProperty("user.dir");
        // createFileWithTimeStamp writes into user.dir, so that is pointed at the temporary folder
        // and restored in finally.
        System.setProperty("user.dir", temp.getRoot().getPath());
        try {
            utils.createFileWithTimeStamp("run");
        } finally {
            System.setProperty("user.dir", userDir);
        }
        String[] created = temp.getRoot().list();
        assertEquals(1, created.length);
        // The file name is the prefix, then the time stamp with its colons and dot turned to
        // underscores, then .txt.
        assertTrue(created[0], created[0].matches("run\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d_\\d{3}\\.txt"));
    }

    @Test
    public void comparesFilesAndFoldersAgainstABaseline() throws Throwable {
        File base = temp.newFolder("base"), run = temp.newFolder("run");
        Files.write(new File(run, "a.txt").toPath(), Arrays.asList("one", "two"));
        Files.write(new File(run, "b.txt").toPath(), Arrays.asList("new"));
        Files.write(new File(temp.newFolder("run", "sub"), "d.txt").toPath(), Arrays.asList("deep"));
        String baseA = base + "/a.txt", runA = run + "/a.txt";
        // With no baseline, the run file becomes one, as the next line shows, so the following
        // compare passes.
        assertTrue(Printed.by(() -> utils.compareFiles(baseA, runA)).contains("BaseFile not found"));
        assertEquals(Arrays.asList("one", "two"), utils.fileToLines(baseA));
        assertTrue(Printed.by(() -> utils.compareFiles(baseA, runA)).contains("Assertion PASS"));
        // Creates c.txt in the baseline only, from the run's a.txt.
        utils.createTempFile(base + "/c.txt", runA);
        Files.write(new File(runA).toPath(), Arrays.asList("one", "three"));
        assertTrue(Printed.by(() -> utils.compareFiles(baseA, runA)).contains("Assertion FAIL"));
        // compareFilesNew reports a changed line as old and new values run together on one line.
        assertEquals("[Found Modification] Old Value: twoNew Value: three\n\n",
                Printed.by(() -> utils.compareFilesNew(baseA, runA)));
        // Files are listed recursively as paths relative to the folder, with "/" separators.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "sub/d.txt")), new HashSet<>(utils.filesInfolder(run)));
        // Only the run folder is counted: three files, including the one in sub.
        assertEquals("\nTotal Files Found: 3 in (" + run + ")\n", Printed.by(() -> utils.FileCounter(base.getPath(), run.getPath())));
        // The folder compare reports content failures and, in both directions, files present on
        // one side only.
        String folders = Printed.by(() -> utils.compareFilesInDirectory(base.getPath(), run.getPath()));
        assertTrue(folders, folders.contains("*** Assertion FAILED *** - a.txt"));
        assertTrue(folders, folders.contains("b.txt not found in " + base));
        assertTrue(folders, folders.contains("sub/d.txt not found in " + base));
        assertTrue(folders, folders.contains("c.txt not found in " + run));
        assertThrows(AssertionError.class, () -> utils.compareFilesAndFailOnDifference(baseA, runA));
    }
}
