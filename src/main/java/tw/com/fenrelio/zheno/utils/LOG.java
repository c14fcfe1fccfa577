/*
 * Logging entry points with empty bodies, so every call produces no output.
 */
package tw.com.fenrelio.zheno.utils;

public class LOG {
	
	private static final boolean DEBUG = false;
	
	public static void i(String msg) {
	}
	
	public static void v(String msg) {
	}
	
	public static void d(String msg) {
	}
	
	public static void e(String msg) {
	}

}
