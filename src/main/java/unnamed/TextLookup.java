/*
 * Loads key=value text from /res/txt.txt into a static table when the class first initialises, and
 * answers lookups from it. The file is read byte by byte as UTF-16LE, split at line ends and
 * decoded. Lines that are not comments and that contain '=' are stored under lower-cased keys.
 * lookup lower-cases its argument too, so keys match in any case, and a missing key returns the
 * key text itself.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class TextLookup {
	private static Hashtable resources;

	public TextLookup() {
		System.out.println(new StringBuffer("Loading resouces from txt.txt").toString());
		loadResources();
	}

	public static String lookup(String message) {
		String translatedMessage;
		if ((translatedMessage = (String)resources.get(message.toLowerCase())) != null) {
			return translatedMessage;
		}
		System.out.println(new StringBuffer("找不到'").append(message).append("'对应的键值").toString());
		return message;
	}

	private void loadResources() {
		resources = new Hashtable();
		InputStream fis = null;
		boolean EOFFlag = false;
		int offset = 0; // bytes read before buf[0]
		try {
			fis = this.getClass().getResourceAsStream("/res/txt.txt");
			byte[] buf = new byte[1];
			StringBuffer sb = new StringBuffer();
			for(;!EOFFlag;)	{
				int byteCount;
				if ((byteCount = fis.read(buf)) != -1) {
					// A line ends with the UTF-16LE unit 0A 00 at an even offset. A 0A byte
					// anywhere else belongs to a character, such as U+4E0A (0A 4E).
					if (offset++ % 2 == 1 && buf[0] == 0 && sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
						sb.setLength(sb.length() - 1);
						String line = sb.toString();
						// Trimming the raw bytes drops the trailing carriage return, so the byte
						// pairs line up. For example, 61 00 3D 00 62 00 0D 00 becomes 61 00 3D
						// 00 62.
						line = line.trim();
						StringBuffer realLine = new StringBuffer("");
						char[] bytesArray = new char[line.length()];
						byte[] bytesArrayUTF8 = new byte[line.length()];
						line.getChars(0, line.length(), bytesArray, 0);
						for (int j = 0; j < bytesArray.length; j++) {
							// Each char came from one sign-extended byte, so this cast recovers
							// the original byte.
							bytesArrayUTF8[j] = (byte) bytesArray[j];
						}
						try {
							// every two bytes form one little-endian 16-bit character
							int utf8Char;
							byteCount = 0;
							while (byteCount < bytesArrayUTF8.length) {
								utf8Char = bytesArrayUTF8[byteCount++];
								if (utf8Char < 0)
									utf8Char += 256;
								int utf8Char2 = 0;
								// When trim leaves an odd byte count, the last byte becomes a
								// character with high byte 0, like the 62 in the example above.
								if (byteCount < bytesArrayUTF8.length) {
									utf8Char2 = bytesArrayUTF8[byteCount++];
									if (utf8Char2 < 0)
										utf8Char2 += 256;
								}
								realLine.append((char) (utf8Char2 * 256 + utf8Char));
							}
							line = realLine.toString();
						} catch (Exception e1) {
							System.out.println(e1);
						}
						// Comment lines and lines without '=' are skipped, and a repeated key
						// replaces the earlier value.
						if (!line.startsWith("#") && realLine.length() > 2
								&& (line.indexOf('=') != -1)) {
							String key = line.substring(0, line.indexOf('='))
									.trim().toLowerCase();
							String value = line.substring(
									line.indexOf('=') + 1).trim();
							resources.put(key, value);
							System.out.println(new StringBuffer("Loading txt:")
									.append(key).append("='").append(value)
									.append("'").toString());
						}
						sb.setLength(0);
					} else {
						sb.append((char) buf[0]);
					}
				} else {
					// A last line with no line ending is never stored, because a line is only
					// parsed when 0A 00 is seen.
					EOFFlag = true;
				}
			}
		} catch (IOException e) {
			System.out.println(new StringBuffer("Error loading txt.txt: ")
					.append(e).toString());
		} finally {
			try {
				fis.close();
			} catch (IOException e1) {
				System.out.println(new StringBuffer("Error closing txt.txt: ")
						.append(e1).toString());
			}
		}
	}

	static {
		new TextLookup();
	}
}
