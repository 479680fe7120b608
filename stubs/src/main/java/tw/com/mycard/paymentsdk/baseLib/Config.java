// Stand-in for the MyCard payment SDK (vendor SDK, not served): the result extra key.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static String PaySDK_Result = "PaySDK_Result";
}
