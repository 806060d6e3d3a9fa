/*
 * Helpers for test runs: screenshot directory bookkeeping, date-time, host and user strings,
 * caller names taken from the stack, redirection of standard output to log files, and line-based
 * file comparison through the difflib classes bundled with Cucumber. The log helpers build paths
 * as ./log/<dd_MM_yyyy>/<env>, with env taken from the held Selenium instance. They replace
 * System.out, so every later println from any code goes to the new stream. All comparisons read
 * files through fileToLines and report by printing. compareFiles, compareFilesAndFailOnDifference
 * and compareFilesNew treat a missing base file as a new baseline by copying the current file into
 * its place.
 */
package com.ralrimex.framework;

import cucumber.deps.difflib.Delta;
import cucumber.deps.difflib.DiffRow;
import cucumber.deps.difflib.DiffRowGenerator;
import cucumber.deps.difflib.DiffUtils;
import cucumber.deps.difflib.Patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.testng.Assert;

public class Utils {

    /**
     * Holds the directory set by setDir or setScreenshotsDir, and stays "." until one of them
     * runs.
     */
    public String curr_dir = ".";
    public String sub_dir = "screenshots";
    /**
     * Set only by setScreenshotsDir and never cleared, so getSubDir keeps returning "screenshots"
     * even after a later setDir.
     */
    public boolean is_set = false;

    /**
     * Working directory of the JVM, read once when the object is built.
     */
    String filePath = System.getProperty("user.dir");

    /**
     * Resolves to <working directory>/src/test/resources/, with a trailing slash so that callers
     * append a bare file name.
     */
    public String BASE_PATH = filePath + "/src/test/resources/";
    /**
     * Supplies the environment name for log paths. In compareFilesInDirectory it also supplies,
     * through utils(), the instance that runs compareAllFiles.
     */
    Selenium selenium = new Selenium();

    public void setDir(String dirName) {
        this.curr_dir = dirName;
        File file = new File(this.curr_dir);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories. Its result is not checked, so a
            // failure only shows later, when files are written there.
            file.mkdirs();
        }
    }

    public void setScreenshotsDir(String dirName) {
        // For example, setScreenshotsDir("target/run1") sets curr_dir to target/run1/screenshots.
        this.curr_dir = dirName + "/" + sub_dir;
        is_set = true;
        File file = new File(this.curr_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getDir() {
        return this.curr_dir;
    }

    public String getSubDir() {
        if (is_set) {
            return this.sub_dir;
        } else {
            return ".";
        }
    }

    public String getCurrentDateTime(String format) throws Exception {
        // format uses SimpleDateFormat patterns, and an invalid pattern throws
        // IllegalArgumentException. A new formatter is built on each call.
        return new SimpleDateFormat(format).format(new Date());
    }

    public String getClassMethodName() {
        // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 names whoever called
        // getClassMethodName.
        return (Thread.currentThread().getStackTrace()[2].getClassName() + "."
                + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    public String getClassName() {
        // Same frame-2 lookup, but returns only the caller's class name.
        return (Thread.currentThread().getStackTrace()[2].getClassName());
    }

    public String getMethodName() {
        // Same frame-2 lookup, but returns only the caller's method name.
        return (Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates an empty .txt file in the working directory, named by filename plus the timestamp
     * with ':' and '.' changed to '_'. So "run" becomes run<yyyy-MM-dd HH_mm_ss_SSS>.txt, with the
     * space kept. An existing file is left untouched, and an IOException is printed rather than
     * thrown.
     */
    public void createFileWithTimeStamp(String filename) {
        String filePath = System.getProperty("user.dir");
        File file = new File(
                filePath + "/" + filename + getCurrentTimeStamp().replace(":", "_").replace(".", "_") + ".txt");

        try {
            if (!file.exists()) {
                file.createNewFile();
                System.out.println("File is created; file name is " + file.getName());
            } else {
                System.out.println("File already exist");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTimeStamp() {
        // Millisecond precision, so calls within the same millisecond return the same string.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public String getHostName() throws UnknownHostException {
        // Throws UnknownHostException when the local host name cannot be resolved to an address.
        return InetAddress.getLocalHost().getHostName();
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * Sends all later standard output to the log file only, so the console shows nothing until
     * System.out is replaced again. Names ending in .csv or .txt are used as given, and others get
     * .txt appended, so report becomes report.txt. An existing file is overwritten.
     */
    public void outputToFile(String filename) throws Exception {
        File dir = new File("./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv());
        // The directory must exist before FileOutputStream opens the file, which otherwise throws
        // FileNotFoundException.
        dir.mkdirs();
        if (filename.endsWith(".csv") || filename.endsWith(".txt")) {
            PrintStream out = new PrintStream(
                    new FileOutputStream("./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv() + "/"
                            + filename));
            System.setOut(out);
        } else {
            PrintStream out = new PrintStream(
                    new FileOutputStream("./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv() + "/"
                            + filename + ".txt"));
            System.setOut(out);
        }
    }

    /**
     * Like outputToFile, but tees each write to both the previous System.out and the file, so
     * output stays visible. It wraps whatever System.out is at call time, so after two calls the
     * output goes to the console and both files. If opening the file fails, the error is printed
     * and System.out is left unchanged.
     */
    public void printToFile(String filename) throws Exception {
        File dir = new File("./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv());
        dir.mkdirs();
        FileOutputStream fos;
        TeeOutputStream myOut;
        try {
            if (filename.endsWith(".csv") || filename.endsWith(".txt")) {
                fos = new FileOutputStream(
                        "./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv() + "/" + filename);
                myOut = new TeeOutputStream(System.out, fos);
                PrintStream ps = new PrintStream(myOut);
                System.setOut(ps);
            } else {
                fos = new FileOutputStream(
                        "./log/" + getCurrentDateTime("dd_MM_yyyy") + "/" + selenium.getEnv() + "/" + filename
                                + ".txt");
                myOut = new TeeOutputStream(System.out, fos);
                PrintStream ps = new PrintStream(myOut);
                System.setOut(ps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the file's lines without line terminators. If the file is missing or unreadable, the
     * stack trace is printed and the lines read so far are returned, possibly none, so a missing
     * file compares as empty.
     */
    public List<String> fileToLines(String filename) {
        List<String> lines = new LinkedList<String>();
        String line = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(filename));
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // Close failures are ignored because the lines have already been collected.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return lines;
    }

    /**
     * file1 is the base and file2 the current output. A missing base is created from file2 without
     * any comparison. Otherwise each difference is printed as a delta, and the test is never
     * failed.
     */
    public void compareFiles(String file1, String file2) throws Exception {
        File baseFile = new File(file1);
        File assertFile = new File(file2);
        // Keeps the part after the last '/', or the whole string when there is none; backslash
        // paths are not split.
        String filename = file2.substring(file2.lastIndexOf("/") + 1);
        if (!baseFile.exists()) {
            FileUtils.copyFile(assertFile, baseFile);
            System.out.println(System.lineSeparator() + "Comparing: " + filename
                    + "\nBaseFile not found, creating new BaseFile with current assertion\n");
        } else {
            final List<String> original = fileToLines(file1);
            final List<String> revised = fileToLines(file2);
            // diff yields the edits that turn the base lines into the current lines; an empty
            // delta list means the line sequences are identical.
            final Patch<String> patch = DiffUtils.diff(original, revised);

            if (patch.getDeltas().isEmpty()) {
                System.out.println(System.lineSeparator() + "Comparing: " + filename
                        + "\n ***Assertion PASS - no changes found on comparison***\n");
            } else {
                System.out.println(System.lineSeparator() + "Comparing: " + filename
                        + "\n ***Assertion FAIL - changes found on comparison***");
                for (Delta<String> delta : patch.getDeltas()) {
                    System.out.println(delta + "\n");
                }
            }
        }
    }

    /**
     * Same flow as compareFiles, but after all deltas are printed a TestNG Assert.fail names both
     * files. A missing base still passes, since it is created from file2.
     */
    public void compareFilesAndFailOnDifference(String file1, String file2) throws Exception {
        File baseFile = new File(file1);
        File assertFile = new File(file2);
        String file1name = file1.substring(file1.lastIndexOf("/") + 1);
        String file2name = file2.substring(file2.lastIndexOf("/") + 1);
        if (!baseFile.exists()) {
            FileUtils.copyFile(assertFile, baseFile);
            System.out.println(System.lineSeparator() + "Comparing: " + file2name
                    + "\nBaseFile not found, creating new BaseFile with current assertion\n");
        } else {
            final List<String> original = fileToLines(file1);
            final List<String> revised = fileToLines(file2);
            final Patch<String> patch = DiffUtils.diff(original, revised);

            if (patch.getDeltas().isEmpty()) {
                System.out.println(System.lineSeparator() + "Comparing: " + file2name
                        + "\n ***Assertion PASS - no changes found on comparison***\n");
            } else {
                System.out.println(System.lineSeparator() + "Comparing: " + file1name + " (V/S) " + file2name
                        + "\n ***Assertion FAIL - changes found on comparison***");
                for (Delta<String> delta : patch.getDeltas()) {
                    System.out.println(System.lineSeparator() + delta);
                }
                Assert.fail(System.lineSeparator() + "Comparing: " + file1name + " (V/S) " + file2name
                        + "\n ***Assertion FAIL - changes found on comparison***\n");
            }
        }
    }

    /**
     * Prints only when the files differ, and matching files produce no output. Both files are
     * expected to exist, because a missing one reads as empty and every line of the other shows as
     * a difference.
     */
    private void compareAllFiles(String file1, String file2) throws Exception {
        String filename = file2.substring(file2.lastIndexOf("/") + 1);
        final List<String> original = fileToLines(file1);
        final List<String> revised = fileToLines(file2);
        final Patch<String> patch = DiffUtils.diff(original, revised);

        if (!patch.getDeltas().isEmpty()) {
            System.out.println(System.lineSeparator() + "*** Assertion FAILED *** - " + filename);
            for (Delta<String> delta : patch.getDeltas()) {
                System.out.println(delta + "\n");
            }
        }
    }

    /**
     * Counts the files under destDirPath recursively through filesInfolder and prints the total.
     */
    public void FileCounter(String baseDirPath, String destDirPath) throws Exception {
        File destDir = new File(destDirPath);
        List<String> destFolder = filesInfolder(destDir);
        int destFilesTotal = destFolder.size();
        System.out.println(
                System.lineSeparator() + "Total Files Found: " + destFilesTotal + " in (" + destDirPath + ")");
    }

    /**
     * Like compareFiles, but reports row by row from a DiffRowGenerator with default settings.
     * Inserted, deleted and changed rows get a label, unchanged rows are left out, and the whole
     * report is printed once. The test is never failed.
     */
    public void compareFilesNew(String file1, String file2) throws Exception {
        File baseFile = new File(file1);
        File assertFile = new File(file2);
        String filename = file2.substring(file2.lastIndexOf("/") + 1);
        if (!baseFile.exists()) {
            FileUtils.copyFile(assertFile, baseFile);
            System.out.println(System.lineSeparator() + "Comparing: " + filename
                    + "\nBaseFile not found, creating new BaseFile with current assertion\n");
        } else {
            final List<String> original = fileToLines(file1);
            final List<String> revised = fileToLines(file2);
            StringBuilder sb = new StringBuilder();
            DiffRowGenerator.Builder builder = new DiffRowGenerator.Builder();
            DiffRowGenerator dfg = builder.build();
            List<DiffRow> rows = dfg.generateDiffRows(original, revised);
            for (DiffRow diffRow : rows) {
                if (diffRow.getTag().equals(DiffRow.Tag.INSERT)) {
                    sb.append("[Found New Insertion] " + diffRow.getNewLine() + "\n");
                } else if (diffRow.getTag().equals(DiffRow.Tag.DELETE)) {
                    sb.append("[Found Deletion] " + diffRow.getOldLine() + "\n");
                } else if (diffRow.getTag().equals(DiffRow.Tag.CHANGE)) {
                    sb.append("[Found Modification] ");
                    sb.append("Old Value: " + diffRow.getOldLine() + "New Value: " + diffRow.getNewLine() + "\n");
                }
            }
            System.out.println(sb);
        }
    }

    /**
     * Copies file2 onto file1, so the destination comes first, and an existing file1 is
     * overwritten.
     */
    public void createTempFile(String file1, String file2) throws Exception {
        File baseFile = new File(file1);
        File assertFile = new File(file2);
        FileUtils.copyFile(assertFile, baseFile);
    }

    /**
     * The folder must exist and be a directory, because listFiles returns null otherwise and the
     * loop would throw. Files in subfolders are listed by their path below the folder.
     */
    public List<String> filesInfolder(File folder) {
        List<String> files = new ArrayList<String>();
        for (final File fileEntry : folder.listFiles()) {
            // Recursion prefixes each nested name with its folder, so sub/inner/x.txt is listed
            // under that relative path, and empty folders add nothing.
            if (fileEntry.isDirectory()) {
                for (String inner : filesInfolder(fileEntry)) {
                    files.add(fileEntry.getName() + "/" + inner);
                }
            } else {
                files.add(fileEntry.getName());
            }
        }
        return files;
    }

    /**
     * Compares two trees by relative path. Each file in destDirPath is diffed against the file at
     * the same path in baseDirPath, and a file missing on either side is only reported. No base
     * file is created and the test is never failed, so the closing message prints whatever was
     * found. Both directories must exist.
     */
    public void compareFilesInDirectory(String baseDirPath, String destDirPath) throws Exception {
        File destDir = new File(destDirPath);
        List<String> destFolder = filesInfolder(destDir);
        int destFilesTotal = destFolder.size();
        System.out.println(System.lineSeparator() + "Total Files in (" + destDirPath + "): " + destFilesTotal);
        File baseDir = new File(baseDirPath);
        List<String> baseFolder = filesInfolder(baseDir);
        int baseFilesTotal = baseFolder.size();
        System.out.println("Total Files in (" + baseDirPath + "): " + baseFilesTotal);

        for (String file : destFolder) {
            File baseFile = new File(baseDirPath + "/" + file);
            if (baseFile.exists()) {
                // compareAllFiles is private but can be called on another Utils instance from
                // within this class; it prints only the files that differ.
                selenium.utils().compareAllFiles(baseDirPath + "/" + file, destDirPath + "/" + file);
            } else {
                System.out.println(file + " not found in " + baseDirPath);
            }
        }
        // This second pass over the base tree finds files that exist only there, which the first
        // loop never visits.
        for (String file : baseFolder) {
            File destFile = new File(destDirPath + "/" + file);
            if (!destFile.exists()) {
                System.out.println(file + " not found in " + destDirPath);
            }
        }
        System.out.println("\nAssertion passed for files other than any failures listed above.\n");
    }

}
