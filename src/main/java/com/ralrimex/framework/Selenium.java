/*
 * Wraps Selenium WebDriver in a single shared facade that test scripts use to start a local or
 * grid browser, find elements through prefixed locator strings, act on them, switch windows and
 * frames, assert page content and save screenshots. Nearly every method works through the static
 * selenium instance and its driver, so one of the launch methods (LaunchBrowserWithURL,
 * RemoteLauncher or GridLauncher) has to run first to set that driver. Element lookups go through
 * FindElement, which waits up to the static timeout and turns any failure into a JUnit assertion
 * failure; most action methods wrap their exceptions in FrameworkException. The static element
 * field and the elements list hold the latest lookup result and are overwritten by each call.
 */
package com.ralrimex.framework;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.NoSuchFrameException;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Platform;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Selenium {
	/**
	 * Read only by the no-argument constructor, to seed the static timeout in seconds.
	 */
	public  int DEFAULT_TIMEOUT = 5;
	/**
	 * Shared by every instance, in seconds for the waits; ClickElement, PrintPageElements and
	 * switchToTag also use it as a count of loop passes.
	 */
	public  static int timeout;
	/**
	 * The instance that nearly all methods route through, whichever instance they are called on,
	 * so its driver is the one browser the framework drives.
	 */
	public  static Selenium selenium = new Selenium();
	/**
	 * Replaced by capabilities() for known browser names; for an unmatched name the object left by
	 * the previous call is renamed in place, so settings from that call carry over.
	 */
	private DesiredCapabilities capabilities = new DesiredCapabilities();
	public  WebDriver driver;
	/**
	 * Static, so it holds the last element found by any instance.
	 */
	public static WebElement element;
	public  List<WebElement> elements;
	
	public Selenium() { 
		// Only the construction of the shared instance sets the default; later ones keep the
		// timeout that the caller set.
		if (selenium == null) timeout = DEFAULT_TIMEOUT; 
	}
	/**
	 * Uses the given driver on this instance only and leaves the static timeout as it is.
	 */
	public Selenium(WebDriver driver) {
		this.driver = driver;
	}
	
	/**
	 * Returns the shared instance whatever the receiver is.
	 */
	public Selenium initialise(){
		return selenium;
	}
	
	/**
	 * A new helper on each call; nothing is cached between calls.
	 */
	public Utils utils(){
		return new Utils();
	}

	/**
	 * The value is static, so the change applies to all instances and to the implicit wait set by
	 * later launches. The old value comes back in decimal form, e.g. a previous timeout of 5 is
	 * returned as "5.0".
	 */
	public String setTimeout(int timeout) {
		int oldTimeout = Selenium.timeout;
		Selenium.timeout = timeout;
		return(Double.toString(oldTimeout));
	}
	
	/**
	 * Names match case-insensitively; a name that matches no branch leaves driver unchanged and
	 * throws nothing.
	 */
	public void Browser(String browser) throws Exception {
		String drivers = "./src/main/resources/drivers";
		selenium.utils().setDir(drivers);
		
		try{
			if(browser.equalsIgnoreCase("chrome")){
				// The driver class reads this system property when it is constructed, so it has to
				// be set on the line before.
				System.setProperty("webdriver.chrome.driver", drivers+"/chromedriver.exe");
				driver = new ChromeDriver(DesiredCapabilities.chrome());
			}else if(browser.equalsIgnoreCase("ie") || browser.equalsIgnoreCase("internet explorer")){
				System.setProperty("webdriver.ie.driver", drivers+"/IEDriverServer.exe");
				driver = new InternetExplorerDriver(DesiredCapabilities.internetExplorer());
			}else if(browser.equalsIgnoreCase("firefox")){
				System.setProperty("webdriver.gecko.driver", drivers+"/geckodriver.exe");
				driver = new FirefoxDriver(DesiredCapabilities.firefox());
			}else if(browser.equalsIgnoreCase("edge") || browser.equalsIgnoreCase("MicrosoftEdge")){
				System.setProperty("webdriver.edge.driver", drivers+"/MicrosoftWebDriver.exe");
				driver = new EdgeDriver(DesiredCapabilities.edge());
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	/**
	 * Tries first with both platform and version set. If anything in that attempt throws,
	 * including connecting to the node, it builds the capabilities again with only the platform
	 * set and tries once more; a second failure propagates unwrapped.
	 */
	public void Grid(String nodeURL, String browser, String version, String platform) throws Exception{
		try{
			DesiredCapabilities caps = selenium.capabilities(browser);
			caps.setCapability("platform", platform);
			caps.setCapability("version", version);
			driver = new RemoteWebDriver(new URL(nodeURL), caps);
		}catch (Exception e) {
			DesiredCapabilities caps = selenium.capabilities(browser);
			caps.setCapability("platform", platform);
			driver = new RemoteWebDriver(new URL(nodeURL), caps);
		}
	}
	
	/**
	 * Platform.ANY lets the grid choose a node of any operating system for the requested browser.
	 */
	private void gridLauncher(String nodeURL, String browser) throws Exception{
		DesiredCapabilities caps = selenium.capabilities(browser);
		caps.setPlatform(Platform.ANY);
		driver = new RemoteWebDriver(new URL(nodeURL), caps);
	}
	
	/**
	 * Maps the same browser names as Browser, plus "safari", to the library's preset capabilities;
	 * failures are wrapped in FrameworkException.
	 */
	private DesiredCapabilities capabilities(String browser) throws Exception{
		try{
			if(browser.equalsIgnoreCase("chrome")){
				capabilities = DesiredCapabilities.chrome();
			}else if(browser.equalsIgnoreCase("ie") || browser.equalsIgnoreCase("internet explorer")){
				capabilities = DesiredCapabilities.internetExplorer();
			}else if(browser.equalsIgnoreCase("firefox")){
				capabilities = DesiredCapabilities.firefox();
			}else if(browser.equalsIgnoreCase("edge") || browser.equalsIgnoreCase("MicrosoftEdge")){
				capabilities = DesiredCapabilities.edge();
			}else if(browser.equalsIgnoreCase("safari")){
			    capabilities = DesiredCapabilities.safari();
			}else{
				// Only an unmatched name is set as given, e.g. "opera" stays "opera"; "ie" becomes
				// "internet explorer" above.
				capabilities.setBrowserName(browser);
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	    return capabilities;
	}
	
	public void Speed(int timeout) {
		// The implicit wait applies to every later findElement on this driver, on top of the
		// explicit waits in FindElement, and also delays driver.findElements when nothing matches.
		selenium.driver.manage().timeouts().implicitlyWait(timeout, TimeUnit.SECONDS); 
	}
	
	public void URL(String url) throws Exception {
		selenium.driver.get(url);
	}
	
	/**
	 * The order matters: Browser sets the shared driver that the maximize, implicit wait and
	 * navigation steps then use.
	 */
	public void LaunchBrowserWithURL(String browser, String url) throws Exception {
		selenium.Browser(browser);
		selenium.MaxBrowser();
		selenium.Speed(timeout);
		selenium.URL(url);
	}
	
	public void RemoteLauncher(String nodeURL, String browser, String version, String platform, String baseURL) throws Exception {
		selenium.Grid(nodeURL, browser, version, platform);
		selenium.MaxBrowser();
		selenium.Speed(timeout);
		selenium.URL(baseURL);
	}
	
	public void GridLauncher(String nodeURL, String browser, String baseURL) throws Exception {
		selenium.gridLauncher(nodeURL, browser);
		selenium.MaxBrowser();
		selenium.Speed(timeout);
		selenium.URL(baseURL);
	}

	/**
	 * Does nothing when no browser was started; otherwise deletes the cookies of the current
	 * domain and reloads so the page runs without them.
	 */
	public void clearBrowserCache(){
		if(selenium.driver != null){
			selenium.driver.manage().deleteAllCookies();
			selenium.Refresh();
		}
	}
	
	public void Refresh(){
		selenium.driver.navigate().refresh();
	}
	
	public void Dismiss(){
		// Each alert method needs an open alert; without one, switchTo().alert() throws
		// NoAlertPresentException.
		selenium.driver.switchTo().alert().dismiss();
	}
	
	public void Confirm(){
		selenium.driver.switchTo().alert().accept();
	}
	
	public String getAlertText(){
		return selenium.driver.switchTo().alert().getText();
	}
	
	public void alertInput(String text){
		selenium.driver.switchTo().alert().sendKeys(text);
	}
	
	/**
	 * Close runs first and quit sits in finally, so the session ends even when closing the window
	 * throws. The driver field is not cleared afterwards.
	 */
	public void Quit() throws IOException{
		if(selenium.driver != null){
			try{
				selenium.driver.close();
			} finally {
				selenium.driver.quit();
			}
		}
	}
	
	public void WaitForPageToLoad() throws InterruptedException{
		WaitForPageToLoad(timeout);
	}
		
	/**
	 * Polls document.readyState through JavaScript until it equals "complete"; if the time in
	 * seconds runs out, WebDriverWait throws TimeoutException.
	 */
	public void WaitForPageToLoad(long time) throws InterruptedException{
		WebDriverWait wait = new WebDriverWait(selenium.driver, time);
		wait.until(new ExpectedCondition<Boolean>() {
	        @Override
	        public Boolean apply(WebDriver driver) {
	            return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
	        }
	    });
	}
	
	public void MaxBrowser(){
		selenium.driver.manage().window().maximize();
	}
	
	public void ResizeBrowser(int x, int y){
		Dimension targetSize = new Dimension(x,y);
		selenium.driver.manage().window().setSize(targetSize);
	}
	
	public void switchToNewWindow() throws Exception{
		// Position 1 is the first open window other than the current one.
		selenium.switchToWindow(1);
	}
	
	/**
	 * The value is a 1-based position among the windows other than the current one. The assert
	 * line is only evaluated when the JVM runs with assertions enabled; with fewer windows than
	 * the position, it steps down to the last one.
	 */
	public void switchToWindow(int value) throws Exception{
		// Short pauses before and after give a newly opened window time to register.
		Thread.sleep(500);
		try {
		    String base = selenium.driver.getWindowHandle();
		    Set<String> set = selenium.driver.getWindowHandles();
		    // Removing the current handle makes the position count only the other windows.
		    set.remove(base);
		    assert(set.size() >= value);
		    // The position is 1-based, e.g. with a current window A and one other window B, value
		    // 1 reads index 0 and switches to B.
		    selenium.driver.switchTo().window((String) set.toArray()[value-1]);
		} catch (AssertionError e) {
		    Thread.sleep(1000);
		    selenium.switchToWindow(value-1);
		} catch (NullPointerException e) {
		    Thread.sleep(1000);
		    selenium.switchToWindow(value+1);
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
		Thread.sleep(500);
	}
	
	/**
	 * Closes the current window and switches to the first handle read before closing. A
	 * NoSuchWindowException counts as a failed attempt; after two attempts the method carries on
	 * without an error.
	 */
	public void switchToParentWindow() throws Exception{
		int attempts = 0;
		while(attempts < 2){
			try {
		    	Set<String> set = selenium.driver.getWindowHandles();
		    	selenium.driver.close();
		    	selenium.driver.switchTo().window((String) set.toArray()[0]);
		    	break;
			}catch (NoSuchWindowException e) {
				attempts++;
			}
		}
		
		try{
		    selenium.driver.getWindowHandle();
		} catch (NoSuchWindowException e) {
		}	
		Thread.sleep(500);		
	}
	
	public String getEnv() throws Exception{
		// The cast requires the driver to be a RemoteWebDriver, which the local browser drivers
		// extend.
		Capabilities caps = ((RemoteWebDriver) selenium.driver).getCapabilities();
		// Joined as name_version_platform; takeScreenshot uses it as a folder name and
		// ClickElement checks it for "firefox".
		return caps.getBrowserName() + "_" + caps.getVersion() + "_" + caps.getPlatform();
	}
	
	public byte[] ScreenshotCapture(){
		// Returns the image as bytes in memory, without writing a file.
		return ((TakesScreenshot)selenium.driver).getScreenshotAs(OutputType.BYTES);
	}
		
	public void takeScreenshot(String filename) throws Exception{
		String filePath = System.getProperty("user.dir");
		
		// The file goes under the working directory as log/<date as
		// dd_MM_yyyy>/<browser_version_platform>/<filename>, so each day and browser get their own
		// folder.
		String newFile = filePath + "/log/"+ utils().getCurrentDateTime("dd_MM_yyyy")+"/"+getEnv()+ "/" + filename;
		
		File file = new File(newFile+".png");
		// Only a file already named with a .png suffix added to the given name is deleted here.
		if(file.exists()){ 
			file.delete();
		}
		
		// Augmenting a remote driver adds the TakesScreenshot interface to it; the augmented
		// driver replaces the shared one.
		selenium.driver = new Augmenter().augment(selenium.driver);
		File srcFile = ((TakesScreenshot)selenium.driver).getScreenshotAs(OutputType.FILE);
        try {
            // Avoids a doubled suffix: "home.png" is saved as given, while "home" becomes
            // "home.png".
            if(filename.endsWith(".png")){
                // FileUtils.copyFile creates missing parent folders, so the dated folder does not
                // need to exist beforehand.
                FileUtils.copyFile(srcFile, new File(newFile));
            }else{
                FileUtils.copyFile(srcFile, new File(newFile+".png"));
            }

        } catch (IOException e) {
        	// A failed copy is printed and the test goes on.
        	e.printStackTrace();
        }
    }
	
	public void uploadFile(String locator, String absolutePathToMyFile) throws Exception{
		element = selenium.FindElement(locator);
		// Typing a path into a file input sets the chosen file without opening the system dialog;
		// the pause gives the page time to react.
		element.sendKeys(absolutePathToMyFile);
		Thread.sleep(1000);
	}
	
	/**
	 * The element must be present and displayed. A missing element arrives as the AssertionError
	 * from FindElement and yields false.
	 */
	public boolean isElementVisible(String locator) throws Exception{
		boolean assertion = false;
		try {
			element = selenium.FindElement(locator);
		     if (element.isDisplayed()) {
		       //we know the element is on the page now
		       assertion = true;
		     }
		} catch (NoSuchElementException | StaleElementReferenceException | AssertionError e) {
		     assertion = false ;
		}
		return assertion;
	}
	
	public WebElement FindElement(String locator) throws Exception{
		// Runs the lookup on the shared instance with the shared timeout.
		return selenium.FindElement(locator, timeout);
	}
	
	// The locator prefix picks the strategy: xpath=, // or /html, @name=/@class=/@value=/@title=, @text, css=, # or body >, id= or a bare id.
	// A trailing {n} on xpath and text locators selects the nth match.
	public WebElement FindElement(String locator, long time) throws Exception{
		try{
			if (locator.startsWith("xpath=")) {
				if (locator.endsWith("}") == false){
					String nth_element = "1";
					// Each lookup here uses this instance's driver field, so it relies on being
					// reached through the shared instance. Without a suffix the XPath is wrapped
					// and indexed, e.g. "xpath=//a" becomes "(//a)[1]", the first match.
					element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("(" + locator.substring("xpath=".length())+ ")[" + nth_element + "]")));
				}
				if (locator.endsWith("}")){
				    // Splitting on either brace gives the path and the index, e.g. "xpath=//a{3}"
				    // gives "xpath=//a" and "3", which becomes "(//a)[3]".
				    String[] xpaths = locator.split("[{}]");
				    String xpath_split = xpaths[0];
				    String nth_element = xpaths[1];
					element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("(" + xpath_split.substring("xpath=".length())+ ")[" + nth_element + "]")));
				}			
			} else if (locator.startsWith("//") || locator.startsWith("/html")) {
				if (locator.endsWith("}") == false){
					// A bare XPath without a suffix is passed unchanged; with one, e.g. "//li{2}"
					// becomes "(//li)[2]".
					element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath(locator)));
				}
				if (locator.endsWith("}")){
				    String[] xpaths = locator.split("[{}]");
				    String xpath_split = xpaths[0];
				    String nth_element = xpaths[1];
					element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("(" + xpath_split + ")[" + nth_element + "]")));
				}
			} else if (locator.startsWith("@")){
				if (locator.startsWith("@name=")) {
					element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[@name='" + locator.substring("@name=".length()) + "']")));
			    } else if (locator.startsWith("@class=")) {
			    	element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[@class='" + locator.substring("@class=".length()) + "']")));
			    } else if (locator.startsWith("@value=")) {
			    	element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[@value='" + locator.substring("@value=".length()) + "']")));
			    } else if (locator.startsWith("@title=")) {
			    	element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[@title='" + locator.substring("@title=".length()) + "']")));
			    } else {
			    	if(locator.endsWith("}") == false){
				    	String nth_element = "1";
						element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("(//*[text()[contains(.,'" + locator.substring("@".length()) + "')]])[" + nth_element + "]")));
			    	}
			    	if(locator.endsWith("}")){
					    String[] xpaths = locator.split("[{}]");
					    String xpath_split = xpaths[0];
					    String nth_element = xpaths[1];
			    		element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.xpath("(//*[text()[contains(., '" + xpath_split.substring("@".length()) + "')]])[" +  nth_element+ "]")));
			    	}
			    		
			    }

			} else if (locator.startsWith("css=")) {
				// presenceOfElementLocated only requires the element in the DOM, so a found
				// element may still be hidden.
				element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.cssSelector(locator.substring("css=".length()))));
	        } else if (locator.startsWith("#") || locator.startsWith("body >")) {
	        	// These prefixes are part of the selector, so the whole string is used.
	        	element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.cssSelector(locator)));
			} else if (locator.startsWith("id=")) {
				element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.id(locator.substring("id=".length()))));
			} else {
				// Any locator matching no prefix is taken as an id, e.g. "username".
				element = (new WebDriverWait(driver, time)).until(ExpectedConditions.presenceOfElementLocated(By.id(locator)));
			}
		}catch(Exception e){
			// Assert.fail throws AssertionError, which is an Error and not an Exception, so
			// callers whose catch blocks only handle Exception let it pass unwrapped.
			Assert.fail("Find Element Failed, cannot find element " + locator+ " in " + time + "seconds");
		}
		return element;
	}
	
	public void WaitForElement(long time, String locator) throws Exception{
		// The page-load wait always allows 10 seconds, whatever time is passed.
		selenium.WaitForPageToLoad(10);
		try{
			// A missing element surfaces as FindElement's own assertion failure and message.
			selenium.FindElement(locator, time);
		} catch (Exception e) {
			Assert.fail("Could not find locator: " + locator);	
		}
	}
	
	public void WaitForElement(String locator) throws Exception{
		WaitForElement(timeout, locator);
	}
	
	/**
	 * The prefix rules here are narrower than in FindElement. Only "#", "body >" and "*" are CSS,
	 * only "//" and "/html" are XPath, and anything else is an id. The wait runs first, with "*"
	 * given to it as "css=", so the test fails before any lookup when nothing matches.
	 */
	public List<WebElement> FindElements(String locator) throws Exception{
		try{
			selenium.WaitForElement(timeout, locator.startsWith("*") ? "css=" + locator : locator);
			if (locator.startsWith("#") || locator.startsWith("body >") || locator.startsWith("*")) {
				// The list is stored on the shared instance, while the lookup uses the receiver's
				// driver and the returned list is the receiver's field; both are the shared
				// instance's when called through it.
				selenium.elements = driver.findElements(By.cssSelector(locator));
			} else if (locator.startsWith("//") || locator.startsWith("/html")) {
				selenium.elements = driver.findElements(By.xpath(locator));
			} else {
				selenium.elements = driver.findElements(By.id(locator));
			}
		}catch(NoSuchElementException | ElementNotVisibleException e){
			// These are printed, and the list kept from the previous call is returned.
			e.printStackTrace();
		}
		return elements;
	}

	public boolean PageShouldContainTitle(String title) throws Exception{
		boolean assertion = false;
		
		try{
			// Compares the whole title ignoring case, e.g. "home" matches "Home" but not "Home -
			// Shop".
			if(title.equalsIgnoreCase(selenium.PrintPageTitle())){
				assertion = true;
			}else{
				assertion = false;
			}
		}catch (FrameworkException e){
		}
		return assertion;		
	}
	
	public boolean PageShouldContainElement(String locator) throws Exception{
		boolean assertion = false;
		try{
			// A present but hidden element gives false; a missing one ends as the AssertionError
			// from FindElement, after waiting the full timeout, and also gives false.
			if(selenium.FindElement(locator).isDisplayed()){
				assertion = true;
			}else{
				assertion = false;
			}
		}catch(AssertionError e){
		}	
		return assertion;	
	}
	
	public boolean PageShouldContainText(String text) throws Exception{
		boolean assertion = false;
		try{
			// The text is placed inside a single-quoted XPath literal, so it must not contain a
			// single quote.
			if(selenium.FindElement("//*[text()[contains(.,'" + text + "')]]").isDisplayed()){
				assertion = true;
			}else{
				assertion = false;
			}
		}catch(AssertionError e){
		}	
		return assertion;
	}
	
	public void Assert(String assert_type, String value) throws Exception{
		String message = System.lineSeparator()+"***Assertion FAILED for "+ assert_type +": "+value+"\n";
		// "title" and "text" pick their checks ignoring case; any other type takes the value as an
		// element locator, e.g. Assert("text", "Welcome").
		if(assert_type.equalsIgnoreCase("title")){
			if (!selenium.PageShouldContainTitle(value)){
				Assert.fail(message);
			}
		}else if(assert_type.equalsIgnoreCase("text")){
			if (!selenium.PageShouldContainText(value)){
				Assert.fail(message);
			}
		}else{
			if (!selenium.PageShouldContainElement(value)){
				Assert.fail(message);
			}
		}
	}
	
	public void Click(String locator) throws Exception{
		try{
        	element = selenium.FindElement(locator, timeout);
        	// A hidden element is skipped silently; a missing one passes out of the catch as the
        	// AssertionError from FindElement.
        	if(element.isDisplayed()){
        		element.click();
        	}
        } catch (Exception e) {
        	throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
        }
	}
	
	public void ClickText(String locator) throws Exception{
		// The "@" prefix sends the text through FindElement's text search and the retrying click
		// of ClickElement.
		ClickElement("@"+locator);
	}
	
	public void ClickAtCoordinates(int x, int y) throws Exception{
		try{
			// Offsets count from the current mouse position.
			new Actions(selenium.driver).moveByOffset(x, y).click().build().perform();
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void SelectElementByText(String locator, String text) throws Exception{
		try{
			element = selenium.FindElement(locator);
			// Select requires a select element; any other tag throws, which is wrapped here.
			new Select(element).selectByVisibleText(text); 
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void SelectCheckbox(String locator) throws Exception{
		try{
        	element = selenium.FindElement(locator);
		    // Clicks only when unchecked, so repeated calls leave the box checked; the method
		    // below does the reverse.
		    if (!element.isSelected()) {
		    	element.click();
		    }
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void UnSelectCheckbox(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
		    if (element.isSelected()) {
		    	element.click();
		    }
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}

	public void Input(String locator, String text) throws Exception{
		try{
        	element = selenium.FindElement(locator);
        	if(element.isDisplayed()){
        		// Clears the field before typing, so the text replaces any content; a hidden field
        		// is skipped.
        		element.clear();
        		element.sendKeys(text);
        	}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void DragAndDropElement(String locator1, String locator2) throws Exception{
		try{
			// Both elements are looked up before the drag starts, so a missing target fails before
			// anything moves.
			new Actions(selenium.driver).dragAndDrop(selenium.FindElement(locator1), selenium.FindElement(locator2)).perform();
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}

	public void MoveToElement(String locator) throws Exception{
		try{
        	element = selenium.FindElement(locator);
        	new Actions(selenium.driver).moveToElement(element).perform();
        } catch (Exception e) {
        	throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
        }
	} 
	
	public void MoveToElement(String locator, int x, int y) throws Exception{
		try{
        	element = selenium.FindElement(locator);
        	// The offsets are applied relative to the found element.
        	new Actions(selenium.driver).moveToElement(element, x, y).perform();
        } catch (Exception e) {
        	throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
        }
	}
	
	public void DoubleClick(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			if(element.isDisplayed()){
				new Actions(selenium.driver).doubleClick(element).build().perform();
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void RightClick(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			if(element.isDisplayed()){
				new Actions(selenium.driver).contextClick(element).build().perform();
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void MoveAndClick(String locator) throws Exception {
		try{
			element = selenium.FindElement(locator, timeout);
			if(element.isDisplayed()){
				// Hovering and clicking run as one action chain, which ClickElement uses for
				// browsers other than Firefox.
				new Actions(selenium.driver).moveToElement(element).click().build().perform();				
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void MoveAndClick(String locator, int x, int y) throws Exception {
		try{
        	element = selenium.FindElement(locator);
			new Actions(selenium.driver).moveToElement(element, x, y).click().build().perform();
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);
		}
	}
	
	public void ScrollToElement(String locator) throws Exception {
		try{
			element = selenium.FindElement(locator);
		    ((JavascriptExecutor) selenium.driver).executeScript("arguments[0].scrollIntoView(true);",element);
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public String PrintPageTitle() throws Exception{
		String title = selenium.driver.getTitle();
		System.out.println("Page Title: "+ title);
		return title;
	}
	
	public String PrintPageBody() throws Exception{
		try{
			// "/html/body" goes through FindElement's bare XPath branch.
			String print = selenium.FindElement("/html/body").getText();
			System.out.println("Page Body: "+ print);
			return print;
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public String PrintPageElement(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			System.out.println(element.getText());
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
		// The text is read a second time for the return value after printing it.
		return element.getText();
	}
	
	private void printPageElements(String locator) throws Exception{
		try{
			elements = selenium.FindElements(locator);
			// Each element's text is printed on its own line, in document order.
			for (int i = 0; i < elements.size(); i++){
				System.out.println(elements.get(i).getText());
			}
		} catch (Exception e){
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void PrintElementAttributes(String locator, String attribute) throws Exception{
		try{
			elements = selenium.FindElements(locator);
			for (int i = 0; i < elements.size(); i++){
				System.out.println(elements.get(i).getAttribute(attribute));
			}
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public int ElementCounter(String locator) throws Exception{
		// A locator with no match fails in the wait inside FindElements before any count is
		// returned.
		elements = selenium.FindElements(locator);
		return elements.size();
	}
			
	public void AssertElementCount(String locator, int size) throws Exception{
		elements = selenium.FindElements(locator);
		
	    // The same wait applies here, so a locator with no match fails there before the sizes are
	    // compared.
	    if(size != elements.size()){
			Assert.fail("Total elements found: " + elements.size() +", Excepted: " + size);
		}
	}
	
	public int TagCounter(String tagName) throws Exception{
		// The tag is queried twice, once for the printed line and once for the result.
		System.out.println(System.lineSeparator() + "Total " +tagName+ " found: " + selenium.driver.findElements(By.tagName(tagName)).size());
		return selenium.driver.findElements(By.tagName(tagName)).size();
	}
	
	public void switchToTag(String tagName, int tagCounter) throws Exception{
		int curCount = selenium.TagCounter(tagName);
		
		// Polls every 500 ms, at most timeout times, until the tag count differs from tagCounter,
		// e.g. a timeout of 5 allows about 2.5 seconds of polling; it returns after the last poll
		// either way.
		for (int i = 0; i < timeout; i++){
		    if (curCount > tagCounter) {
		        break;
		    } else if (curCount < tagCounter){
		    	break;
		    }
		    Thread.sleep(500);
		    curCount = selenium.TagCounter(tagName);
		}
	}
	
	public void keyPressReturn(String locator) throws Exception{
			try{
				element = selenium.FindElement(locator);
				// The locator forms send the key to the found element; the forms without a locator
				// send it to whatever has focus.
				element.sendKeys(Keys.RETURN);			
			} catch (Exception e) {
				throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void keyPressDown(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			element.sendKeys(Keys.ARROW_DOWN);			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void keyPressUp(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			element.sendKeys(Keys.ARROW_UP);			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void keyPressRight(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			element.sendKeys(Keys.ARROW_RIGHT);			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void keyPressLeft(String locator) throws Exception{
		try{
			element = selenium.FindElement(locator);
			element.sendKeys(Keys.ARROW_LEFT);				
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed for ("+ locator +")" + e.getMessage(), e);}
	}
	
	public void keyPressDown() throws Exception{
		try{
			new Actions(selenium.driver).sendKeys(Keys.ARROW_DOWN).perform();			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void keyPressUp() throws Exception{
		try{
			new Actions(selenium.driver).sendKeys(Keys.ARROW_UP).perform();			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void keyPressRight() throws Exception{
		try{
			new Actions(selenium.driver).sendKeys(Keys.ARROW_RIGHT).perform();			
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void keyPressLeft() throws Exception{
		try{
			new Actions(selenium.driver).sendKeys(Keys.ARROW_LEFT).perform();				
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void keyPressReturn() throws Exception{
		try{
			new Actions(selenium.driver).sendKeys(Keys.RETURN).perform();
		} catch (Exception e) { throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e); 
		}
	}
	
	public void switchToFrame(int frame) throws Exception{
		try{
			// The index counts frames from 0; a missing frame is only printed and the driver stays
			// in the current context.
			selenium.driver.switchTo().frame(frame);
		} catch (NoSuchFrameException e) {
			System.out.println("Unable to locate frame with id "+ frame + ": " + e.getMessage());
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void switchToFrame(String frame) throws Exception{
		try{
			// Matches an iframe whose id contains the given text; the first match in document
			// order is chosen.
			selenium.WaitForElement(10, "//*[name()='iframe' and contains(@id, '"+frame+"')]");
			element = selenium.FindElement("//*[name()='iframe' and contains(@id, '"+frame+"')]");
			selenium.driver.switchTo().frame(element);
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void switchToFrame(String attribute, String value) throws Exception{
		try{
			// The attribute is spliced in by its name, e.g. ("name", "main") matches
			// contains(@name,'main').
			selenium.WaitForElement(10, "//*[name()='iframe' and contains(@"+attribute+",'"+value+"')]");
			element = selenium.FindElement("//*[name()='iframe' and contains(@"+attribute+",'"+value+"')]");
			selenium.driver.switchTo().frame(element);
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void switchToFrameElement(String locator) throws Exception{
		try{
        	element = selenium.FindElement(locator);
			selenium.driver.switchTo().frame(element);
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}  
	
	public void switchToParentFrame() throws Exception{
		try{
			// Moves up one frame level; switchToDefaultContent below returns to the top document
			// from any depth.
			selenium.driver.switchTo().parentFrame();
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void switchToDefaultContent() throws Exception{
		try{
			selenium.driver.switchTo().defaultContent();
		} catch (Exception e) {
			throw new FrameworkException(utils().getMethodName() + " failed " + e.getMessage(), e);}
	}
	
	public void ClickElement(String locator) throws Exception{
		int attempts = 0;
		while(attempts < 2){
			try {
				// Counts failed tries and ends with Assert.fail after timeout of them; each try
				// already waits up to timeout seconds inside FindElement.
				for (int second = 0; ; second++){
					if(second >= timeout){
						Assert.fail("timeout");
					}try{
						// Firefox gets a plain click; other browsers get a hover and click in one
						// action chain.
						if(selenium.getEnv().contains("firefox") == true){
							selenium.Click(locator);
						}else{
							selenium.MoveAndClick(locator);
						}     
						return;
					} catch (Exception e){}
				}
			} catch (StaleElementReferenceException e) {
				attempts++;
			}
		}
	}
	
	public void PrintPageElements(String locator) throws Exception{
		int attempts = 0;
		while(attempts < 2){
			try {
				for (int second = 0; ; second++){
					if(second >= timeout){
						Assert.fail("timeout");
					}try{
						// Each try waits up to 10 seconds for the page to load before printing,
						// and a failed try starts another, up to timeout tries.
						selenium.WaitForPageToLoad(10);
						selenium.printPageElements(locator);     
						return;
					} catch (Exception e){}		
				}
			} catch (StaleElementReferenceException e) {
				attempts++;
			}
		}
	}
}
