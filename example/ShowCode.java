/*
 * Reads messages one per line from standard input as UTF-8. For each line it prints the line, then
 * either the first three entries getVerCode returns or a notice when it returns null, then what
 * getCorp returns.
 */
import cn.com.xy.sms.sdk.Iservice.ParseUtilVerCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Reads one SMS a line from standard input (UTF-8) and prints the code that
 * getVerCode finds in it, and the signature that getCorp finds.
 */
public class ShowCode {
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Autoflush prints each result as soon as its line is handled.
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		String line;
		while ((line = in.readLine()) != null) {
			String[] tc = ParseUtilVerCode.getVerCode(null, null, line);
			out.println(line);
			if (tc == null) out.println("  no code found");
			else out.println("  corp=" + tc[0] + " type=" + tc[1] + " code=" + tc[2]);
			out.println("  getCorp=" + ParseUtilVerCode.getCorp(line));
		}
	}
}
