/*
 * Output buffer plus the count of its filled bytes, used by decoders.
 */
package evderix.volume;

abstract class Coder 
{
    public int count;
    public byte[] output;
}
