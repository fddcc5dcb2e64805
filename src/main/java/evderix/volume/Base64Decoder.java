package evderix.volume;

/**
 * Stand-in for the Base64 decoder that Base64.decode uses. It decodes nothing: count stays 0 and
 * process reports success, so decode returns no bytes. Base64 serves here only to hide the names
 * by which VolumeController looks up the device's audio service, and the owner's rules
 * (DEVELOPERS.md) bar a working decoder; the lookup then fails into VolumeController's catch
 * blocks and binder stays null.
 */
final class Base64Decoder extends Coder
{
	Base64Decoder(byte[] output)
	{
		this.output = output;
	}

	boolean process(byte[] input, int len)
	{
		return true;
	}
}
