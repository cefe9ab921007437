/*
 * Checks common's tree-measurement validation against the plot settings held in the shared
 * guiData, and its hours.minutes time check, with Stub.fresh() called before each test.
 */
package taltenia.android.NFSI.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taltenia.android.NFSI.Stub;

@RunWith(RobolectricTestRunner.class)
public class commonTest {

	@Before
	public void setUp() throws Exception {
		Stub.fresh();
	}

	/**
	 * Compares the whole message list as text, so both the messages and their order count, and a
	 * tree that passes gives "[]".
	 */
	private static String check(String d, String h, String hCrown, String base, String baseCrown) {
		return new common().verifyTreeData(d, h, hCrown, base, baseCrown).toString();
	}

	@Test
	public void treeDataIsCheckedAgainstThePlotSettings() {
		assertEquals("[]", check("30", "20", "5", "1", "2"));
		// Diameter 4 with height 20 fails both the diameter range and the diameter/height ratio,
		// and the two messages come diameter first.
		assertEquals("[diameter is out of range, diameter/height ratio is out of range]",
				check("4", "20", "5", "1", "2"));
		assertEquals("[height is out of range, diameter/height ratio is out of range]",
				check("30", "61", "5", "1", "2"));
		assertEquals("[diameter/height ratio is out of range]", check("70", "20", "5", "1", "2"));
		// The messages follow the order diameter, height, base, height crown, base crown, which is
		// not the argument order.
		assertEquals("[diameter is empty, height is empty, base is empty, height crown is empty, "
				+ "base crown is empty]", check("", "", "", "", ""));
		// Base "1" is a number, so only the other four fields give a message.
		assertEquals("[diameter is not a number, height is not a number, height crown is not a number, "
				+ "base crown is not a number]", check("a", "b", "c", "1", "d"));
		// "0.0" counts as zero just as "0" does.
		assertEquals("[height crown is zero, base crown is zero]", check("30", "20", "0", "1", "0.0"));

		// With maxD 25 and DHRatioMax 4, the same 70/20 tree now fails only the diameter, since
		// its ratio of 3.5 is within 4.
		guiData.getInstance().setData(Arrays.<NameValuePair>asList(new BasicNameValuePair("maxD", "25"),
				new BasicNameValuePair("DHRatioMax", "4")));
		assertEquals("[diameter is out of range]", check("70", "20", "5", "1", "2"));
		guiData.getInstance().setData(Arrays.<NameValuePair>asList(new BasicNameValuePair("minH", "x")));
		// A setting that is not a number gives a single validation parameters message in place of
		// the tree checks.
		assertEquals("[validation parameters]", check("20", "20", "5", "1", "2"));
	}

	@Test
	public void timeIsHoursDotMinutes() {
		// Hours up to 24 and minutes up to 59 pass, and digits are required after the dot.
		common cm = new common();
		assertTrue(cm.verifyTime("8.30"));
		assertTrue(cm.verifyTime("0.00"));
		assertTrue(cm.verifyTime("24.59"));
		assertFalse(cm.verifyTime("25.00"));
		assertFalse(cm.verifyTime("8.60"));
		assertFalse(cm.verifyTime("830"));
		assertFalse(cm.verifyTime("8."));
		assertFalse(cm.verifyTime(""));
	}
}
