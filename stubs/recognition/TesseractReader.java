// Does the text recognition that ML Kit does in the app: writes the bitmap to a PNG (Bitmap.compress),
// runs Debian's tesseract (`tesseract <png> stdout -l por tsv`) and turns its TSV rows into the result
// classes the code reads (J2.e_2 blocks J2.d_2, lines J2.b, words J2.a_2, with texts and boxes).
package recognition;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TesseractReader {
    public static final String PROGRAM = "tesseract";
    public static final String LANGUAGE = "por";
    // The language tag the lines and words report (ML Kit gives BCP-47 tags).
    public static final String LANGUAGE_TAG = "pt";
    public static final long TIMEOUT_SECONDS = 120;

    private TesseractReader() {
    }

    // Reads the bitmap's text. Throws IOException when the bitmap cannot be written or tesseract
    // fails; a bitmap without text gives a result without blocks.
    public static J2.e_2 read(Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("No bitmap to read");
        }
        File png = File.createTempFile("ocr-", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Bitmap.compress failed");
                }
            }
            return readPng(png);
        } finally {
            png.delete();
        }
    }

    // Runs tesseract on an image file and parses its TSV output.
    public static J2.e_2 readPng(File image) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(PROGRAM, image.getAbsolutePath(), "stdout", "-l", LANGUAGE, "tsv");
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        // One thread per run: the images are small and several reads may run at once.
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        Process process = builder.start();
        String tsv;
        try (InputStream in = process.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            tsv = buffer.toString(StandardCharsets.UTF_8);
        }
        try {
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException(PROGRAM + " timed out");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(PROGRAM + " interrupted", e);
        }
        if (process.exitValue() != 0) {
            throw new IOException(PROGRAM + " exited with " + process.exitValue());
        }
        return parseTsv(tsv);
    }

    // Columns: level, page_num, block_num, par_num, line_num, word_num, left, top, width, height, conf,
    // text. Level 2 is a block, 4 a line, 5 a word. A line is keyed by its block, paragraph and line
    // numbers; lines keep tesseract's reading order inside their block.
    public static J2.e_2 parseTsv(String tsv) {
        Map<Integer, Map<String, LineRows>> blocks = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.replace("\r", "").split("\t", -1);
            if (f.length < 12) {
                continue;
            }
            int level;
            int block;
            int paragraph;
            int line;
            Rect box;
            try {
                level = Integer.parseInt(f[0].trim());
                block = Integer.parseInt(f[2].trim());
                paragraph = Integer.parseInt(f[3].trim());
                line = Integer.parseInt(f[4].trim());
                int left = Integer.parseInt(f[6].trim());
                int top = Integer.parseInt(f[7].trim());
                box = new Rect(left, top, left + Integer.parseInt(f[8].trim()), top + Integer.parseInt(f[9].trim()));
            } catch (NumberFormatException header) {
                continue;
            }
            if (level != 4 && level != 5) {
                continue;
            }
            LineRows rows = blocks.computeIfAbsent(block, key -> new LinkedHashMap<>())
                    .computeIfAbsent(paragraph + ":" + line, key -> new LineRows());
            if (level == 4) {
                rows.box = box;
            } else {
                String text = f[11].trim();
                if (!text.isEmpty()) {
                    rows.words.add(new J2.a_2(text, box, corners(box), LANGUAGE_TAG));
                }
            }
        }
        List<J2.d_2> resultBlocks = new ArrayList<>();
        StringBuilder resultText = new StringBuilder();
        for (Map<String, LineRows> lines : blocks.values()) {
            List<J2.b> blockLines = new ArrayList<>();
            for (LineRows rows : lines.values()) {
                if (rows.words.isEmpty()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                Rect box = rows.box == null ? null : new Rect(rows.box);
                for (J2.a_2 word : rows.words) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(word.getText());
                    if (box == null) {
                        box = new Rect(word.boundingBox);
                    } else {
                        box.union(word.boundingBox);
                    }
                }
                blockLines.add(new J2.b(text.toString(), box, corners(box), LANGUAGE_TAG, rows.words));
                if (resultText.length() > 0) {
                    resultText.append('\n');
                }
                resultText.append(text);
            }
            if (!blockLines.isEmpty()) {
                resultBlocks.add(new J2.d_2(blockLines));
            }
        }
        return new J2.e_2(resultText.toString(), resultBlocks);
    }

    private static List<Point> corners(Rect box) {
        List<Point> points = new ArrayList<>(4);
        points.add(new Point(box.left, box.top));
        points.add(new Point(box.right, box.top));
        points.add(new Point(box.right, box.bottom));
        points.add(new Point(box.left, box.bottom));
        return points;
    }

    private static final class LineRows {
        Rect box;
        final List<J2.a_2> words = new ArrayList<>();
    }
}
