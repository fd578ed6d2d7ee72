package com.renvirix.tmair;

import android.database.sqlite.SQLiteDatabase;

import com.renvirix.tmair.providers.AppProvider;

import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Test helpers. AppProvider keeps its database in a static field, which outlives the application
 * that Robolectric makes for each test; each test starts with it closed. pdfText reads back the
 * exported reports.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void closeProviderDatabase() throws Exception {
        Field field = AppProvider.class.getDeclaredField("db");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        if (db != null && db.isOpen()) db.close();
        field.set(null, null);
    }

    /**
     * As on a phone, the public Documents folder lies in the external storage root, where the
     * FileProvider looks; one folder for every test, as FileProvider keeps the root it found.
     */
    public static void useOneExternalStorage() {
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /** The text a PDF written by com.pdfjet shows: its content streams inflated, hex strings decoded. */
    public static String pdfText(File pdf) throws Exception {
        String raw = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(raw.startsWith("%PDF"));
        StringBuilder text = new StringBuilder();
        Matcher stream = Pattern.compile("stream\r?\n(.*?)endstream", Pattern.DOTALL).matcher(raw);
        while (stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(stream.group(1).getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    out.write(buffer, 0, n);
                }
            } catch (java.util.zip.DataFormatException notText) {
                continue;
            }
            Matcher hex = Pattern.compile("<([0-9A-Fa-f]+)>").matcher(out.toString("ISO-8859-1"));
            while (hex.find()) {
                String h = hex.group(1);
                for (int i = 0; i + 1 < h.length(); i += 2) text.append((char) Integer.parseInt(h.substring(i, i + 2), 16));
                text.append('\n');
            }
        }
        return text.toString();
    }
}
