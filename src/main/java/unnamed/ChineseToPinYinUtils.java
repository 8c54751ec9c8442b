/*
 * Turns text, possibly URL-encoded, into a string where each character that has a pinyin reading
 * is replaced by its first reading without tone marks.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Spells Chinese text in pinyin, so that a name made from it is plain ASCII.
 */
public class ChineseToPinYinUtils {

    /** Decodes the text from its URL encoding in the given charset, then spells each Chinese character in pinyin. */
    public static String toPinYin(String text, String charset) {
        try {
            // A bad escape or an unknown charset leaves the text as it was passed in rather than
            // failing.
            text = URLDecoder.decode(text, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // Characters without a reading, such as ASCII letters, are copied unchanged; one with
            // several readings takes the first, e.g. "中a" gives "zhonga".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
