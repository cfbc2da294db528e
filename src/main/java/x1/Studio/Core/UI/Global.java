/*
 * Holds one static flag recording whether language setup has run.
 */
package x1.Studio.Core.UI;

public class Global {
	
	public static boolean isInitLan = false;
	
}
