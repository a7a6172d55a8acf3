package renralix.kaoqin.app.utils;

/**
 * Finds emoji in user text (application reasons, approval remarks, feedback), which those forms
 * refuse before sending.
 */
public class CheckEmojiUtils {

	/**
	 * True when the text holds at least one emoji code point.
	 */
	public static boolean containsEmoji(String source) {
		// source must not be null; empty text returns false.
		int len = source.length();
		int i = 0;
		while (i < len) {
			// Walks by code point, not char, so a surrogate pair at U+1F000 and above is tested as
			// one value; charCount advances by 1 or 2.
			int codePoint = source.codePointAt(i);
			if (isEmojiCharacter(codePoint)) {
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}

	/**
	 * The emoji blocks: the pictograph planes U+1F000..U+1FAFF (emoticons, symbols and
	 * pictographs, transport, flags' regional indicators), flag tags U+E0020..U+E007F, and the
	 * BMP symbols that keyboards offer as emoji (misc technical, misc symbols, dingbats, arrows
	 * and stars of U+2B00..U+2BFF, a few CJK marks), plus the joiners and the emoji variation
	 * selector that build emoji sequences.
	 */
	private static boolean isEmojiCharacter(int codePoint) {
		// All ranges are inclusive. A lone U+200D, U+20E3 or U+FE0F also counts, so such text is
		// refused even without a visible emoji.
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F)
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F
				|| codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297
				|| codePoint == 0x3299;
	}
}
