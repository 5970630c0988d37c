/*
 * Stand-in for the native OCR engine, a JNI library that no registry serves: it hands the picture
 * to Debian's tesseract CLI and reads its TSV answer, the words, the text lines and their boxes.
 */
package com.tianruiworkroomocr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Native {
    private static String language;
    private static Reading result;

    /** What tesseract read in a picture; each box is left, top, right, bottom. */
    public static class Reading {
        public final List<String> words = new ArrayList<String>();
        public final List<Integer> wordRects = new ArrayList<Integer>();
        public final List<String> lines = new ArrayList<String>();
        public final List<Integer> lineRects = new ArrayList<Integer>();
    }

    /** The engine reads tesseract's own language data, not the .dat file in datPath. */
    public static void openOcrEngine(String datPath) {
        result = null;
    }

    public static void closeOcrEngine() {
        language = null;
    }

    /** 1 is Chinese with English; returns 1 when tesseract and that language data are installed. */
    public static int setOcrLanguage(int lang) {
        try {
            Process process = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
            List<String> installed = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                installed.add(line.trim());
            }
            if (process.waitFor() == 0 && lang == 1 && installed.contains("chi_sim") && installed.contains("eng")) {
                language = "chi_sim+eng";
                return 1;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Recognizes ARGB pixels; 1 on success, -1 when tesseract failed. */
    public static int recognizeImage(int[] pix, int width, int height) {
        try {
            File image = File.createTempFile("ocr", ".ppm");
            try {
                OutputStream out = new FileOutputStream(image);
                try {
                    out.write(("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII"));
                    byte[] rgb = new byte[pix.length * 3];
                    for (int i = 0; i < pix.length; i++) {
                        rgb[i * 3] = (byte) (pix[i] >> 16);
                        rgb[i * 3 + 1] = (byte) (pix[i] >> 8);
                        rgb[i * 3 + 2] = (byte) pix[i];
                    }
                    out.write(rgb);
                } finally {
                    out.close();
                }
                result = read(image.getPath(), language);
                return 1;
            } finally {
                image.delete();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String[] getWholeWordResult() {
        return result.words.toArray(new String[0]);
    }

    public static String[] getWholeTextLineResult() {
        return result.lines.toArray(new String[0]);
    }

    public static int[] getWholeWordRect() {
        return toArray(result.wordRects);
    }

    public static int[] getWholeTextLineRect() {
        return toArray(result.lineRects);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /** Runs tesseract on an image file; the online service's stand-in reads through here too. */
    public static Reading read(String imagePath, String lang) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", imagePath, "stdout", "-l", lang, "--psm", "6", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Reading reading = new Reading();
        StringBuilder line = new StringBuilder();
        int[] lineBox = null;
        // Columns: level page block par line word left top width height conf text. Level 4 rows are
        // text lines, level 5 rows their words.
        for (String row; (row = reader.readLine()) != null; ) {
            String[] cols = row.split("\t", -1);
            if (cols.length < 12 || !(cols[0].equals("4") || cols[0].equals("5"))) {
                continue;
            }
            int left = Integer.parseInt(cols[6]);
            int top = Integer.parseInt(cols[7]);
            int[] box = {left, top, left + Integer.parseInt(cols[8]), top + Integer.parseInt(cols[9])};
            String text = cols[11].trim();
            if (cols[0].equals("4")) {
                addLine(reading, line, lineBox);
                lineBox = box;
            } else if (!text.isEmpty()) {
                // A space goes only between two words of Latin script: in Chinese each character is a word.
                if (line.length() > 0 && text.charAt(0) < 0x2E80 && line.charAt(line.length() - 1) < 0x2E80) {
                    line.append(' ');
                }
                line.append(text);
                reading.words.add(text);
                for (int value : box) {
                    reading.wordRects.add(value);
                }
            }
        }
        addLine(reading, line, lineBox);
        if (process.waitFor() != 0) {
            throw new IOException("tesseract failed on " + imagePath);
        }
        return reading;
    }

    private static void addLine(Reading reading, StringBuilder line, int[] box) {
        if (line.length() > 0) {
            reading.lines.add(line.toString());
            for (int value : box) {
                reading.lineRects.add(value);
            }
            line.setLength(0);
        }
    }
}
