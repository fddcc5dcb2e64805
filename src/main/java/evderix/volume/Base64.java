/*
 * Decodes base-64 text into bytes and throws IllegalArgumentException when the decoder reports
 * failure.
 */
package evderix.volume;

import java.util.Arrays;

public class Base64 
{
	private Base64() { }

	public static byte[] decode(String text) 
	{
		byte[] bytes = text.getBytes() ;
		int len = bytes.length;
		Base64Decoder coder = new Base64Decoder(new byte[len * 3 / 4]);
		if (!coder.process(bytes, len))
		{
			throw new IllegalArgumentException("bad base-64");
		}
		// The buffer is trimmed only when fewer bytes were produced.
		return coder.count == coder.output.length ? coder.output : Arrays.copyOf(coder.output, coder.count);
	}
}
