/*
 * Reads an input stream to its end and decodes the bytes as UTF-8, leaving the stream open for the
 * caller to close.
 */
package dna.bfo_app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流工具类
 */
public class InputStreamUtils {

	/**
	 * 将输入流按UTF-8读成字符串
	 */
	public static String InputStreamTOString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		for (int count; (count = in.read(data)) != -1;)
			out.write(data, 0, count);
		return new String(out.toByteArray(), "UTF-8");
	}
}
