/*
 * Checks that the real CrashReport library is set up with channel SDK_TAG and version 1.0, and
 * that a JS error sent through SendJSErorrToBugly ends up in its local bugly_db_ database. The
 * write happens later, so the test polls the raw file.
 */
package demo;

import static demo.Start.launcher;
import static demo.Start.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.SDKManager;

// 错误上报（真实的 Bugly 包）。Bugly 在一个进程里只初始化一次，所以单独一个测试类（每个测试类一个 JVM）
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void crashReportsGoToBugly() throws Exception {
		MainActivity activity = launcher(true).setup().get();
		assertEquals(SDKManager.SDK_TAG + " 1.0", CrashReport.getAppChannel() + " " + CrashReport.getAppVer());
		activity.SendJSErorrToBugly("msg", "index.js", "12", "3", "boom", "stack");
		File db = CrashReport.getContext().getDatabasePath("bugly_db_");
		// ISO-8859-1 maps every byte to one char, so any binary content decodes and the ASCII
		// report text can still be matched. Arguments line "12", col "3" and error "boom" give "JS
		// Error:boom line:12 col:3". A read error, such as the file not existing yet, counts as
		// not yet.
		assertTrue(runUntil(() -> {
			try {
				return new String(Files.readAllBytes(db.toPath()), "ISO-8859-1").contains("JS Error:boom line:12 col:3");
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
