/*
 * Pushes the battery ratio and charging flag into the game script. The && guard turns the call
 * into a no-op until the script defines window.deviceBatteryChange.
 */
package demo;

import layaair.game.browser.ConchJNI;

/**
 * Java 与游戏脚本之间的桥
 */
public class JSBridge {
	public static MainActivity mMainActivity;

	// 把电量比例和充电状态交给游戏脚本
	public static void deviceBatteryChange() {
		// mMainActivity must already be set; GameServicesTest expects level 60 of 100 while
		// charging to give deviceBatteryChange(0.6,true).
		ConchJNI.RunJS("window.deviceBatteryChange&&window.deviceBatteryChange(" + mMainActivity.getBatteryRatio() + "," + mMainActivity.isBatteryCharging() + ")");
	}
}
