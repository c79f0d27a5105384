// Stand-in for Android's PdfRenderer (a renderer), which Robolectric, the app's host, does not implement:
// a Robolectric shadow, registered in src/test/resources/robolectric.properties. It opens the file,
// counts its pages through the page tree (trailer /Root, catalog /Pages, /Kids) and gives each page's
// size in points from its MediaBox (its own or the one it inherits); it draws nothing (ShadowPdfPage).
package pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(?<![0-9])([0-9]+)\\s+[0-9]+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern ROOT = Pattern.compile("/Root\\s+([0-9]+)\\s+[0-9]+\\s+R");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+([0-9]+)\\s+[0-9]+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[(.*?)\\]", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("([0-9]+)\\s+[0-9]+\\s+R");
    private static final String NUMBER = "\\s*(-?[0-9.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    // Width and height of each page, in points, in the page tree's order.
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // The stream is left open: the descriptor stays open until close().
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // An object defined again later (an incremental update) replaces the earlier one.
        Map<String, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) objects.put(object.group(1), object.group(2));
        String catalog = "";
        Matcher root = ROOT.matcher(text);
        while (root.find()) catalog = objects.getOrDefault(root.group(1), "");
        Matcher pages = PAGES.matcher(catalog);
        if (pages.find()) addPages(objects, pages.group(1), new int[2]);
        if (pageSizes.isEmpty()) throw new IOException("file not in PDF format or corrupted");
    }

    // A node with /Kids is a page tree node, any other a page; a page with no MediaBox has its
    // parent's (0 x 0 if none has one).
    private void addPages(Map<String, String> objects, String number, int[] inherited) {
        String node = objects.getOrDefault(number, "");
        int[] size = inherited;
        Matcher box = MEDIA_BOX.matcher(node);
        if (box.find()) {
            size = new int[] {
                    (int) Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    (int) Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
        }
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) addPages(objects, kid.group(1), size);
        } else {
            pageSizes.add(size);
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    // Builds the page through its own (shadowed) constructor and sets the size fields its getters read.
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        int[] size = pageSizes.get(index);
        try {
            Constructor<PdfRenderer.Page> constructor = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            constructor.setAccessible(true);
            PdfRenderer.Page page = constructor.newInstance(realRenderer, index);
            setField(page, "mWidth", size[0]);
            setField(page, "mHeight", size[1]);
            return page;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(PdfRenderer.Page page, String name, int value) throws ReflectiveOperationException {
        Field field = PdfRenderer.Page.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(page, value);
    }

    // The renderer owns the file descriptor it was given and closes it.
    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }
}
