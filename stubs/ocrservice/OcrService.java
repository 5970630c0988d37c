/*
 * Stand-in for the online recognition service, which can't be reached from here: it answers in the
 * service's JSON with the text lines that Debian's tesseract reads in the picture.
 */
package ocrservice;

import com.tianruiworkroomocr.Native;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OcrService {
    /** {"words_result_num":N,"words_result":[{"words":"a text line"},…]}, or "" when the picture could not be read. */
    public static String generalBasic(String imagePath) {
        try {
            List<String> lines = Native.read(imagePath, "chi_sim+eng").lines;
            JSONArray wordsResult = new JSONArray();
            for (String line : lines) {
                wordsResult.put(new JSONObject().put("words", line));
            }
            return new JSONObject().put("words_result_num", lines.size()).put("words_result", wordsResult).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
