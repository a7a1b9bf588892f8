/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex digits. Calls share one
 * static buffer, bit count and four-word state, and md5Hex resets them first. update feeds the
 * bytes in and runs transform on each full 64-byte block. finish then pads, appends the bit count
 * and writes the state out little-endian as the digest. Values are held in longs, but only their
 * low 32 bits matter, because the rotation casts to int and encodeLongs keeps four bytes per word.
 */
package unnamed;

public final class NameEncoder {
	public static final byte[] PADDING;
	private static long[] state;
	private static long[] bitCount;
	private static byte[] buffer;
	private static byte[] digest;
	public static String result;
	
	static {
		PADDING = new byte[64];
		// The padding is one 0x80 byte followed by zeros.
		PADDING[0] = -128;
		state = new long[4];
		bitCount = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
	}
	
	public static String md5Hex(String originalName) {
		reset();
		update(originalName.getBytes(), originalName.length());
		finish();
		// Two hex digits are appended per digest byte, so the result is always 32 characters long.
		result = "";
		for(int i = 0; i < 16; i++) {
			result = new StringBuffer(String.valueOf(result)).append(toHex(digest[i])).toString();
		}
		return result;
	}
	public NameEncoder() {
		reset();
	}
	public static void reset() {
		bitCount[0] = 0L;
		bitCount[1] = 0L;
		// The MD5 starting words. reset must run before each new digest, because update and finish
		// only add to this state.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}
	private static long auxF(long x, long y, long z) {
		return x & y | ~x & z;
	}
	private static long auxG(long x, long y, long z) {
		return x & z | y & ~z;
	}
	private static long auxH(long x, long y, long z) {
		return x ^ y ^ z;
	}
	private static long auxI(long x, long y, long z) {
		return y ^ (x | ~z);
	}
	private static long roundF(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxF(b, c, d) + x + ac;
		// Rotates the low 32 bits left by s. The int result is sign-extended back to long, and the
		// extra high bits are ignored later.
		a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
		a += b;
		return a;
	}
	
	private static long roundG(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxG(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
		a += b;
		return a;
	}
	
	private static long roundH(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxH(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
		a += b;
		return a;
	}
	
	private static long roundI(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxI(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
		a += b;
		return a;
	}
	
	private static void update(byte[] buffer1, int length) {
		byte[] bufferToFill = new byte[64];
		// Counts the bytes already buffered by earlier updates, as the byte count modulo 64. For
		// example, after 70 bytes index is 6.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Adds the new bit count to the low word, and carries one into the high word when the sum
		// wrapped below the amount added.
		if ((bitCount[0] += length << 3) < (length << 3)) {
			bitCount[1] = bitCount[1] + 1L;
		}
		bitCount[1] += (length >>> 29);
		// Example: with index 60 and length 10, 4 bytes complete the buffer and are transformed.
		// No full 64-byte block follows, and the last 6 bytes start a new buffer at position 0.
		int partiallyFilledLength = 64 - index;
		int i = 0;
		if (length >= partiallyFilledLength) {
			copyBytes(buffer, buffer1, index, 0, partiallyFilledLength);
			transform(buffer);
			i = partiallyFilledLength;
			// Whole 64-byte blocks go straight from the input through a scratch block, without
			// touching the shared buffer.
			for (; (i + 63) < length; i += 64) {
				copyBytes(bufferToFill, buffer1, 0, i, 64);
				transform(bufferToFill);
			}
			index = 0;
		}
		copyBytes(buffer, buffer1, index, i, length - i);
	}
	
	private static void finish() {
		byte[] bits = new byte[8];
		// The length bytes are captured before padding, because the two update calls below also
		// raise bitCount.
		encodeLongs(bits, bitCount, 8);
		int i;
		int index = i = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads so that the buffered count ends at 56, leaving 8 bytes for the length in the last
		// block. Example: a 3-byte input has index 3 and gets 53 padding bytes. At index 60 it
		// gets 60 bytes, which reaches 56 in the next block.
		int paddingLength = (i < 56) ? (56 - index) : (120 - index);
		update(PADDING, paddingLength);
		update(bits, 8);
		// The final update fills the buffer to exactly 64 bytes and transforms it, so every byte
		// has gone through transform and the state holds the digest.
		encodeLongs(digest, state, 16);
	}
	
	private static void copyBytes(byte[] dst, byte[] src, int dstOffset, int srcOffset, int length) {
		for (int i = 0; i < length; i++) {
			dst[dstOffset + i] = src[srcOffset + i];
		}
	}
	
	private static void transform(byte[] buffer) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		// Splits the 64-byte block into sixteen little-endian 32-bit words.
		decodeWords(x, buffer, 64);
		a = roundF(a, b, c, d, x[0], 7, 0xd76aa478L);
		d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756L);
		c = roundF(c, d, a, b, x[2], 17, 0x242070dbL);
		b = roundF(b, c, d, a, x[3], 22, 0xc1bdceeeL);
		a = roundF(a, b, c, d, x[4], 7, 0xf57c0fafL);
		d = roundF(d, a, b, c, x[5], 12, 0x4787c62aL);
		c = roundF(c, d, a, b, x[6], 17, 0xa8304613L);
		b = roundF(b, c, d, a, x[7], 22, 0xfd469501L);
		a = roundF(a, b, c, d, x[8], 7, 0x698098d8L);
		d = roundF(d, a, b, c, x[9], 12, 0x8b44f7afL);
		c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1L);
		b = roundF(b, c, d, a, x[11], 22, 0x895cd7beL);
		a = roundF(a, b, c, d, x[12], 7, 0x6b901122L);
		d = roundF(d, a, b, c, x[13], 12, 0xfd987193L);
		c = roundF(c, d, a, b, x[14], 17, 0xa679438eL);
		b = roundF(b, c, d, a, x[15], 22, 0x49b40821L);
		a = roundG(a, b, c, d, x[1], 5, 0xf61e2562L);
		d = roundG(d, a, b, c, x[6], 9, 0xc040b340L);
		c = roundG(c, d, a, b, x[11], 14, 0x265e5a51L);
		b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aaL);
		a = roundG(a, b, c, d, x[5], 5, 0xd62f105dL);
		d = roundG(d, a, b, c, x[10], 9, 0x2441453L);
		c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681L);
		b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8L);
		a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6L);
		d = roundG(d, a, b, c, x[14], 9, 0xc33707d6L);
		c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87L);
		b = roundG(b, c, d, a, x[8], 20, 0x455a14edL);
		a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905L);
		d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8L);
		c = roundG(c, d, a, b, x[7], 14, 0x676f02d9L);
		b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8aL);
		a = roundH(a, b, c, d, x[5], 4, 0xfffa3942L);
		d = roundH(d, a, b, c, x[8], 11, 0x8771f681L);
		c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122L);
		b = roundH(b, c, d, a, x[14], 23, 0xfde5380cL);
		a = roundH(a, b, c, d, x[1], 4, 0xa4beea44L);
		d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9L);
		c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60L);
		b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70L);
		a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6L);
		d = roundH(d, a, b, c, x[0], 11, 0xeaa127faL);
		c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085L);
		b = roundH(b, c, d, a, x[6], 23, 0x4881d05L);
		a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039L);
		d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5L);
		c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8L);
		b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665L);
		a = roundI(a, b, c, d, x[0], 6, 0xf4292244L);
		d = roundI(d, a, b, c, x[7], 10, 0x432aff97L);
		c = roundI(c, d, a, b, x[14], 15, 0xab9423a7L);
		b = roundI(b, c, d, a, x[5], 21, 0xfc93a039L);
		a = roundI(a, b, c, d, x[12], 6, 0x655b59c3L);
		d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92L);
		c = roundI(c, d, a, b, x[10], 15, 0xffeff47dL);
		b = roundI(b, c, d, a, x[1], 21, 0x85845dd1L);
		a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4fL);
		d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0L);
		c = roundI(c, d, a, b, x[6], 15, 0xa3014314L);
		b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1L);
		a = roundI(a, b, c, d, x[4], 6, 0xf7537e82L);
		d = roundI(d, a, b, c, x[11], 10, 0xbd3af235L);
		c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bbL);
		b = roundI(b, c, d, a, x[9], 21, 0xeb86d391L);
		// Adds this block's result to the running state, so each block depends on all the blocks
		// before it.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
	
	private static void encodeLongs(byte[] output, long[] input, int size) {
		for (int i = 0, j = 0; j < size; i++, j += 4) {
			// Writes each word least significant byte first, keeping only its low 32 bits.
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
		}
	}
	
	private static void decodeWords(long[] output, byte[] input, int size) {
		for (int i = 0, j = 0; j < size; i++, j += 4) {
			output[i] = (toUnsigned(input[j]) | (toUnsigned(input[j + 1]) << 8) | (toUnsigned(input[j + 2]) << 16) | (toUnsigned(input[j + 3]) << 24));
		}
	}
	
	/**
	 * Turns a signed byte into the range 0 to 255; for example, -1 becomes 255.
	 */
	private static long toUnsigned(byte b) {
		return b < 0 ? (b & 0xff) : b;
	}
	
	private static String toHex(byte b) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] array = new char[2];
		// The byte widens to int with its sign, but the mask keeps only the high nibble. For
		// example, -1 gives 'f' here and 'f' again below.
		array[0] = hexDigit[b >>> 4 & 0xf];
		array[1] = hexDigit[b & 0xf];
		String s = new String(array);
		return s;
	}
}
