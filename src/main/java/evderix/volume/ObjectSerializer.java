/*
 * Keeps a Serializable object as a lowercase hex string of its Java serialization and reads it
 * back; deserialize expects the text that serialize wrote.
 */
package evderix.volume;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in a preferences string: Java serialization written as hex text.
 */
final class ObjectSerializer
{
	private ObjectSerializer() { }

	static String serialize(Serializable obj) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		StringBuilder text = new StringBuilder();
		for (byte b : bytes.toByteArray())
		{
			// Masking with 0xff stops negative bytes printing sign-extended, so each byte is
			// exactly two digits, e.g. -1 gives "ff".
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}

	static Object deserialize(String text) throws IOException
	{
		// An odd-length string loses its last character, and a pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try
		{
			return in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			// A class that cannot be found on reading comes out as an IOException, the one checked
			// exception callers handle.
			throw new IOException(e);
		}
		finally
		{
			in.close();
		}
	}
}
