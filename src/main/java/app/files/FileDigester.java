package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileDigester {
    public final Context context;

    public FileDigester(Context context) {
        this.context = context;
    }

    // the file's extension by its first bytes
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        FileInputStream in = new FileInputStream(file);
        try {
            in.read(head);
        } finally {
            in.close();
        }
        String text = new String(head, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) {
            return "png";
        }
        if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (text.startsWith("GIF8")) {
            return "gif";
        }
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (text.startsWith("BM")) {
            return "bmp";
        }
        if (text.startsWith("%PDF")) {
            return "pdf";
        }
        if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        return "bin";
    }
}
