/*
 * Tests how ParseUtilVerCode pulls corp, type and code out of messages, mostly through code(),
 * which passes null as the first two arguments of getVerCode. The constants, built with repeat(),
 * are inputs that refusals() expects to be rejected and that extendLiftsLimits() expects to pass
 * once an extend flag is set. refusals() also captures System.out while the static isTest flag is
 * on, and restores both in finally.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

public class ParseUtilVerCodeTest {
	// Three candidates after a keyword that the strict pattern cannot join to its code.
	private static final String AMBIGUOUS = "验证码已发送：123456，订单号654321，流水号7890";
	// Over 60 characters with no strict match, and over 80 characters.
	private static final String OVER_60 = repeat("验证码已发送：123456", "，请尽快输入", 65);
	private static final String OVER_80 = repeat("【京东】验证码：556677", "，请尽快输入", 85);

	private static String[] code(String msg) {
		return ParseUtilVerCode.getVerCode(null, null, msg);
	}

	/**
	 * The value is always "true", so only the key decides which limit is lifted.
	 */
	private static Map<String, String> extend(String key) {
		Map<String, String> extend = new HashMap<String, String>();
		extend.put(key, "true");
		return extend;
	}

	/**
	 * Whole tails are appended until the length reaches chars, so the result can overshoot: a
	 * 13-character head plus nine 6-character tails gives 67 characters for 65.
	 */
	private static String repeat(String head, String tail, int chars) {
		StringBuffer sb = new StringBuffer(head);
		while (sb.length() < chars) sb.append(tail);
		return sb.toString();
	}

	@Test
	public void chineseMessage() {
		// Either bracket style, and a signature placed after the text, gives the bracket content
		// as corp. With no bracket, the keyword stands in the corp slot.
		assertArrayEquals(new String[]{"京东", "验证码", "556677"}, code("【京东】验证码：556677，请勿泄露。"));
		assertArrayEquals(new String[]{"招商银行", "动态密码", "556677"}, code("556677是您的动态密码，5分钟内有效。【招商银行】"));
		assertArrayEquals(new String[]{"京东", "验证码", "556677"}, code("[京东]验证码：556677。"));
		assertArrayEquals(new String[]{"验证码", "验证码", "556677"}, code("您的验证码是556677。"));
		// A time in the trailing bracket is no signature.
		assertArrayEquals(new String[]{"验证码", "验证码", "556677"}, code("验证码：556677【20点30分前有效】"));
	}

	@Test
	public void twoSignaturesChooseOne() {
		// With two brackets the later one is expected, unless it holds letters, a hyphen and
		// digits; then the first is kept.
		assertArrayEquals(new String[]{"招商银行", "验证码", "556677"}, code("【京东】验证码：556677。【招商银行】"));
		assertArrayEquals(new String[]{"京东", "验证码", "556677"}, code("【京东】验证码：556677。【JD-01】"));
	}

	@Test
	public void foreignMessage() {
		// Without a Chinese keyword the type slot is null, and corp is null too when there is no
		// bracket.
		assertArrayEquals(new String[]{"Uber", null, "482913"}, code("[Uber] Your code is 482913."));
		assertArrayEquals(new String[]{null, null, "482913"}, code("482913 es tu codigo"));
		assertArrayEquals(new String[]{null, null, "482913"}, code("Please enter 482913 into the app"));
	}

	@Test
	public void googleMessage() {
		// The G- prefix is left out of the code, and the keyword fills corp although Google
		// appears in the text.
		assertArrayEquals(new String[]{"验证码", "验证码", "662510"}, code("G-662510 是您的 Google 验证码。"));
		assertArrayEquals(new String[]{"Google", "验证码", "123456"}, code("【Google】G-123456 是您的 Google 验证码"));
	}

	@Test
	public void signatureAlone() {
		assertEquals("京东", ParseUtilVerCode.getCorp("【京东】验证码：556677"));
		assertEquals("如家酒店", ParseUtilVerCode.getCorp("欢迎入住，祝您愉快。如家酒店"));
		// The form with true returns a one-element array holding only the signature.
		assertArrayEquals(new String[]{"如家酒店"}, ParseUtilVerCode.getVerCode(null, null, "欢迎入住，祝您愉快。如家酒店", true));
	}

	@Test
	public void extendLiftsLimits() {
		// Each key lifts one refusal: length for the 67- and 86-character messages, and repeated
		// candidates for AMBIGUOUS, where the first candidate is taken.
		assertArrayEquals(new String[]{"验证码", "验证码", "123456"}, ParseUtilVerCode.getVerCode(extend("VC_NO_LENGHT_LIMIT"), null, OVER_60));
		assertArrayEquals(new String[]{"京东", "验证码", "556677"}, ParseUtilVerCode.getVerCode(extend("VC_NO_LENGHT_LIMIT"), null, OVER_80));
		assertArrayEquals(new String[]{"验证码", "验证码", "123456"}, ParseUtilVerCode.getVerCode(extend("VC_NO_REPEAT_CODE_LIMIT"), null, AMBIGUOUS));
	}

	@Test
	public void refusals() throws Exception {
		assertNull(code(""));
		assertNull(code(OVER_60));
		assertNull(code(OVER_80));
		// The code stands again inside the order number, where it is no candidate of its own.
		assertNull(code("验证码已发送：123456，订单号DD123456"));
		assertNull(code("验证码为wifi"));
		assertNull(code("魅族账号1234567邀请你加入家庭，验证码556677"));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// With isTest set, the refusal prints its reason into the captured stream for the check
		// after the block.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		ParseUtilVerCode.isTest = true;
		try {
			assertNull(code(AMBIGUOUS));
		} finally {
			ParseUtilVerCode.isTest = false;
			System.setOut(out);
		}
		// The expected text includes a trailing space.
		assertEquals("模糊 ", printed.toString("UTF-8"));
	}

	@Test
	public void replace() {
		Pattern digits = Pattern.compile("(\\d+)");
		// "$1" stands for the first group; with a null replacement and true, only the first match
		// is dropped, so 22 remains.
		assertEquals("a<1>b<22>c", ParseUtilVerCode.replace("a1b22c", digits, "<$1>"));
		assertEquals("ab22c", ParseUtilVerCode.replace("a1b22c", digits, null, true));
	}
}
