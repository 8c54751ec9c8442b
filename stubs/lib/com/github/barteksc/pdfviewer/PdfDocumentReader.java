// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): what pdfium's open does, in Java.
package com.github.barteksc.pdfviewer;

import com.shockwave.pdfium.PdfPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens a PDF's bytes: checks the header, checks the password of an encrypted document with the
 * standard security handler (revisions 2 to 6; the user or the owner password opens it, a null
 * password is the empty one) and counts the page objects.
 */
final class PdfDocumentReader {

    private static final byte[] PAD = {
            0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08,
            0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A};
    private static final Pattern ENCRYPT_REF = Pattern.compile("/Encrypt\\s+(\\d+)\\s+(\\d+)\\s+R");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");

    private PdfDocumentReader() {
    }

    /** The document's page count; PdfPasswordException when the password does not open it. */
    static int open(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        Matcher ref = ENCRYPT_REF.matcher(text);
        boolean encrypted = ref.find();
        if (encrypted) {
            String dict = objectBody(text, ref.group(1), ref.group(2));
            if (dict == null || !opens(text, dict, password == null ? "" : password)) {
                throw new PdfPasswordException();
            }
        }
        // pdfium takes the count from the page tree that the trailer points to; this scan counts
        // every /Type /Page object in the bytes, so unreferenced objects, such as ones left behind
        // by incremental updates, add to it.
        int pages = count(PAGE, text);
        // Encrypted streams are never decrypted here, unlike pdfium, so an encrypted file whose
        // page objects all sit in object streams fails with no pages.
        if (pages == 0 && !encrypted) {
            pages = countInObjectStreams(data, text);
        }
        if (pages == 0) {
            throw new IOException("cannot create document: no pages");
        }
        return pages;
    }

    private static int count(Pattern pattern, CharSequence text) {
        int n = 0;
        for (Matcher m = pattern.matcher(text); m.find(); ) {
            n++;
        }
        return n;
    }

    /** Page objects of a PDF 1.5 file sit in Flate-compressed object streams. */
    private static int countInObjectStreams(byte[] data, String text) {
        int pages = 0;
        Matcher m = OBJECT_STREAM.matcher(text);
        while (m.find()) {
            int start = text.indexOf("stream", m.end());
            int end = start < 0 ? -1 : text.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            start += "stream".length();
            while (start < end && (data[start] == '\r' || data[start] == '\n')) {
                start++;
            }
            // Only a single Flate filter is undone here; pdfium decodes any filter chain, so an
            // object stream under another filter adds no pages in this stub.
            try {
                Inflater inflater = new Inflater();
                inflater.setInput(data, start, end - start);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
                inflater.end();
                pages += count(PAGE, new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            } catch (Exception ignored) {
                // not a Flate stream
            }
        }
        return pages;
    }

    private static String objectBody(String text, String num, String gen) {
        Matcher m = Pattern.compile("(?<![0-9])" + num + "\\s+" + gen + "\\s+obj").matcher(text);
        if (!m.find()) {
            return null;
        }
        int end = text.indexOf("endobj", m.end());
        return end < 0 ? null : text.substring(m.end(), end);
    }

    // ---------------------------------------------------------------- standard security handler

    private static boolean opens(String text, String dict, String password) throws IOException {
        int r = intEntry(dict, "R", 0);
        byte[] o = stringEntry(dict, "O");
        byte[] u = stringEntry(dict, "U");
        if (o == null || u == null) {
            return false;
        }
        try {
            if (r >= 5) {
                byte[] pw = Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), Math.min(127, password.getBytes(StandardCharsets.UTF_8).length));
                return Arrays.equals(hash6(r, pw, Arrays.copyOfRange(u, 32, 40), new byte[0]), Arrays.copyOf(u, 32))
                        || Arrays.equals(hash6(r, pw, Arrays.copyOfRange(o, 32, 40), Arrays.copyOf(u, 48)), Arrays.copyOf(o, 32));
            }
            byte[] id = firstId(text);
            int p = intEntry(dict, "P", 0);
            // revision 4 keys are 128 bits (its dictionary's first /Length is the crypt filter's, in bytes)
            int length = r == 2 ? 40 : r == 4 ? 128 : intEntry(dict, "Length", 40);
            boolean encryptMetadata = !Pattern.compile("/EncryptMetadata\\s+false").matcher(dict).find();
            byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
            if (isUserPassword(pw, r, o, u, p, id, length / 8, encryptMetadata)) {
                return true;
            }
            // the owner password: it decrypts O into the user password
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest(padded(pw));
            if (r >= 3) {
                for (int i = 0; i < 50; i++) {
                    key = md5.digest(key);
                }
            }
            key = Arrays.copyOf(key, r == 2 ? 5 : length / 8);
            byte[] user = o.clone();
            if (r == 2) {
                user = rc4(key, user);
            } else {
                for (int i = 19; i >= 0; i--) {
                    user = rc4(xor(key, i), user);
                }
            }
            return isUserPassword(user, r, o, u, p, id, length / 8, encryptMetadata);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read the encryption dictionary", e);
        }
    }

    private static boolean isUserPassword(byte[] pw, int r, byte[] o, byte[] u, int p, byte[] id, int keyLength,
                                          boolean encryptMetadata) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(padded(pw));
        md5.update(o, 0, Math.min(32, o.length));
        md5.update(new byte[]{(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
        md5.update(id);
        if (r >= 4 && !encryptMetadata) {
            md5.update(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        }
        byte[] key = md5.digest();
        int n = r == 2 ? 5 : keyLength;
        if (r >= 3) {
            for (int i = 0; i < 50; i++) {
                md5.update(key, 0, n);
                key = md5.digest();
            }
        }
        key = Arrays.copyOf(key, n);
        if (r == 2) {
            return Arrays.equals(rc4(key, PAD), Arrays.copyOf(u, 32));
        }
        md5.update(PAD);
        md5.update(id);
        byte[] x = md5.digest();
        for (int i = 0; i < 20; i++) {
            x = rc4(xor(key, i), x);
        }
        return Arrays.equals(x, Arrays.copyOf(u, 16));
    }

    /** Revision 5 is one SHA-256; revision 6 the iterated hash of ISO 32000-2 (algorithm 2.B). */
    private static byte[] hash6(int r, byte[] pw, byte[] salt, byte[] udata) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(pw);
        sha256.update(salt);
        sha256.update(udata);
        byte[] k = sha256.digest();
        if (r == 5) {
            return k;
        }
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        for (int i = 0; ; i++) {
            ByteArrayOutputStream k1 = new ByteArrayOutputStream();
            for (int j = 0; j < 64; j++) {
                k1.write(pw);
                k1.write(k);
                k1.write(udata);
            }
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
            byte[] e = aes.doFinal(k1.toByteArray());
            int mod = 0;
            for (int j = 0; j < 16; j++) {
                mod += e[j] & 0xFF;
            }
            k = MessageDigest.getInstance(new String[]{"SHA-256", "SHA-384", "SHA-512"}[mod % 3]).digest(e);
            if (i >= 63 && (e[e.length - 1] & 0xFF) <= i + 1 - 32) {
                return Arrays.copyOf(k, 32);
            }
        }
    }

    private static byte[] padded(byte[] pw) {
        byte[] out = new byte[32];
        int n = Math.min(32, pw.length);
        System.arraycopy(pw, 0, out, 0, n);
        System.arraycopy(PAD, 0, out, n, 32 - n);
        return out;
    }

    private static byte[] xor(byte[] key, int value) {
        byte[] out = key.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= value;
        }
        return out;
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    // ---------------------------------------------------------------- PDF objects

    private static int intEntry(String dict, String name, int fallback) {
        Matcher m = Pattern.compile("/" + name + "\\s+(-?\\d+)").matcher(dict);
        return m.find() ? (int) Long.parseLong(m.group(1)) : fallback;
    }

    private static byte[] stringEntry(String dict, String name) {
        Matcher m = Pattern.compile("/" + name + "\\s*([(<])").matcher(dict);
        return m.find() ? readString(dict, m.start(1)) : null;
    }

    /** The first string of the trailer's /ID array. */
    private static byte[] firstId(String text) {
        Matcher m = Pattern.compile("/ID\\s*\\[\\s*([(<])").matcher(text);
        byte[] id = new byte[0];
        while (m.find()) {
            id = readString(text, m.start(1));
        }
        return id;
    }

    /** A literal (…) or hex <…> string starting at index at. */
    private static byte[] readString(String s, int at) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (s.charAt(at) == '<') {
            StringBuilder hex = new StringBuilder();
            for (int i = at + 1; i < s.length() && s.charAt(i) != '>'; i++) {
                if (Character.digit(s.charAt(i), 16) >= 0) {
                    hex.append(s.charAt(i));
                }
            }
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            for (int i = 0; i < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return out.toByteArray();
        }
        int depth = 0;
        for (int i = at + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                if (e >= '0' && e <= '7') {
                    int value = 0;
                    int digits = 0;
                    while (digits < 3 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7') {
                        value = value * 8 + (s.charAt(i++) - '0');
                        digits++;
                    }
                    i--;
                    out.write(value & 0xFF);
                } else if (e == '\r' || e == '\n') {
                    if (e == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                        i++;
                    }
                } else {
                    int index = "nrtbf".indexOf(e);
                    out.write(index >= 0 ? "\n\r\t\b\f".charAt(index) : e);
                }
            } else if (c == '(') {
                depth++;
                out.write(c);
            } else if (c == ')') {
                if (depth-- == 0) {
                    break;
                }
                out.write(c);
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
