/*
 * Static helpers used across the app: input checks on strings and EditText fields, SHA-1 hex
 * hashing, random identifiers, JSON through one shared Gson instance, and packing text into WebRTC
 * data channel buffers and back. It also applies a repeating-key XOR plus Base64 transform to
 * text, translates chat emoticons between private-use characters and ASCII codes using the two
 * maps in EmoticonsView, and formats message times relative to today. The only state is static
 * (the Gson instance, the character set and the random generator), so nothing needs setting up
 * first.
 */
package sk.nornero.callme.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.DataChannel;

import sk.nornero.callme.views.EmoticonsView;

public final class Strings {
    /**
     * Thirty-six symbols, digits and lowercase letters, each picked with equal chance by genStr.
     * It is also the default key for encode and decode, so changing it makes text encoded earlier
     * undecodable.
     */
    private static final String CHARACTER_DATA_SET = "1234567890qwertyuiopasdfghjklzxcvbnm";
    /**
     * Used by toString, o2bb and create. Transient, final and static fields are skipped, so only
     * plain instance fields are written and read. BooleanDeserializer is registered for both boxed
     * and primitive boolean fields.
     */
    public static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.FINAL, Modifier.STATIC)
            .registerTypeAdapter(Boolean.class, BooleanDeserializer.INSTANCE)
            .registerTypeAdapter(boolean.class, BooleanDeserializer.INSTANCE).create();

    private static Random RANDOM = new SecureRandom();

    public static boolean isValid(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isValid(EditText value) {
        // A null field counts as invalid; otherwise its current text must be non-empty.
        return value != null ? isValid(value.getText().toString()) : false;
    }

    /**
     * On invalid input it shows errorString on the field and moves focus there, so a form check
     * can stop at the first bad field.
     */
    public static boolean isValid(EditText value, String errorString) {
        boolean isValid;
        if (!isValid(value)) {
            value.setError(errorString);
            value.requestFocus();
            isValid = false;
        } else isValid = true;

        return isValid;
    }

    public static boolean notNull(String value) {
        return value != null;
    }

    /**
     * value1 must not be null or equals throws NullPointerException; a null value2 just gives
     * false.
     */
    public static boolean matches(String value1, String value2) {
        return value1.equals(value2);
    }

    public static boolean matches(EditText value1, EditText value2) {
        return matches(value1.getText().toString(), value2.getText().toString());
    }

    /**
     * Null or empty input yields an empty string; otherwise every character matched by the
     * whitespace class is dropped, so "a b" becomes "ab".
     */
    public static String removeWhitespaces(@NonNull String str) {
        return isValid(str) ? str.replaceAll("\\s", "") : "";
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1, giving 40 lowercase hex characters (20 bytes, two digits
     * each). Any failure, including a null argument, is logged and yields null.
     */
    public static String getHash(String str) {
        String strSHA1hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash = md.digest(str.getBytes("UTF-8"));

            strSHA1hash = convToHex(sha1hash);
        } catch (Exception e) {
            Log.p(e);
        }

        return strSHA1hash;
    }

    private static String convToHex(byte[] data) {
        final StringBuilder buf = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // Each byte gives two digits, high nibble first; the do-while runs twice because
            // two_halfs++ < 1 is true only on the first check. For byte 0xAF the high nibble 10
            // becomes 'a' and the low nibble 15 becomes 'f', giving "af". The & 0x0F drops the
            // sign bits that negative bytes carry after widening.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    /**
     * Reads this app's own version name and appends a literal "a"; if the lookup fails the error
     * is logged and null is returned.
     */
    public static String getVersionName(@NonNull Context context) {
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName + "a";
        } catch (Exception e) {
            Log.p(e);
        }

        return versionName;
    }

    /**
     * Each of the size symbols is drawn independently; size 0 gives an empty string and a negative
     * size fails when the StringBuilder is created.
     */
    public static String genStr(int size) {
        int charactersSize = CHARACTER_DATA_SET.length();
        StringBuilder sb = new StringBuilder(size);

        for (int i = 0; i < size; i++) sb.append(CHARACTER_DATA_SET.charAt(RANDOM.nextInt(charactersSize)));

        return sb.toString();
    }

    /**
     * Always 19 characters: the "dc_" prefix plus 16 random symbols.
     */
    public static String generateConnectionId() {
        return "dc_" + genStr(16);
    }

    /**
     * Groups of 8, 4, 4, 4 and 12 random symbols joined by hyphens, 36 characters in all; symbols
     * span the whole character set, not only hex digits.
     */
    public static String generateGuId() {
        return genStr(8) + "-" + genStr(4) + "-" + genStr(4) + "-" + genStr(4) + "-" + genStr(12);
    }

    /**
     * Single-argument calls bind here rather than to the varargs toString below, because Java
     * prefers a non-varargs overload; the result is JSON.
     */
    public static String toString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The buffer is flagged as non-binary, so the peer receives a text message; bb2s reverses
     * this.
     */
    public static DataChannel.Buffer s2bb(String data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data.getBytes(Charset.forName("UTF-8")));
        return new DataChannel.Buffer(byteBuffer, false);
    }

    public static DataChannel.Buffer o2bb(Object object) {
        return s2bb(toString(object));
    }

    /**
     * Decoding moves only the read-only view's position, so the caller's buffer keeps its own;
     * bytes from the current position to the limit are read as UTF-8.
     */
    public static String bb2s(DataChannel.Buffer buffer) {
        ByteBuffer byteBuffer = buffer.data.asReadOnlyBuffer();
        CharBuffer charBuffer = Charset.forName("UTF-8").decode(byteBuffer);
        return charBuffer.toString();
    }

    //XOR encryption + Base64 encoding
    public static String encode(String data) {
        return encode(data, CHARACTER_DATA_SET);
    }

    /**
     * The platform default charset turns the text into bytes here and back in decode, so both ends
     * must share it for non-ASCII text to round-trip.
     */
    public static String encode(String data, String key) {
        return base64Encode(xorWithKey(data.getBytes(), key.getBytes()));
    }

    //XOR decryption + Base64 decoding
    public static String decode(String data) {
        return decode(data, CHARACTER_DATA_SET);
    }

    public static String decode(String data, String key) {
        return new String(xorWithKey(base64Decode(data), key.getBytes()));
    }

    // XOR with a repeating key
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        // Data byte i is XORed with key byte i % key.length, so with the 36-byte default key, data
        // byte 36 reuses key byte 0. XOR undoes itself, so encode and decode share this method. An
        // empty key with non-empty data throws ArithmeticException from the modulo.
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String fix(String json) {
        // Turns HTML-escaped double quotes back into real quotes so escaped JSON parses again.
        return json.replaceAll("&quot;", "\"");
    }

    private static byte[] base64Decode(String data) {
        try {
            // The checked IOException is rethrown unchecked, so bad input to decode surfaces as a
            // RuntimeException, not a null.
            return Base64.decode(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String base64Encode(byte[] data) {
        return Base64.encodeBytes(data).replaceAll("\\s", ""); //Replace new lines etc
    }

    /**
     * Non-empty values are joined by commas and null or empty ones are skipped without a blank
     * slot: ("a", null, "", "b") gives "a,b".
     */
    public static String joinStringyfies(String... values) {
        final StringBuilder builder = new StringBuilder();

        for (String val : values) {
            if (Strings.isValid(val)) {
                if (builder.length() > 0) builder.append(",");
                builder.append(val);
            }
        }

        return builder.toString();
    }

    /**
     * Concatenates each non-null argument's toString with no separator; a null or empty array
     * gives an empty string.
     */
    public static String toString(Object... objects) {
        final StringBuilder builder = new StringBuilder();

        if (objects != null && objects.length > 0) {
            for (Object object : objects) {
                if (object != null) {
                    builder.append(object.toString());
                }
            }
        }

        return builder.toString();
    }

    /**
     * The character class covers exactly the 24 keys of the unicode map, so every match has an
     * ASCII form. Each match replaces all copies of that character at once. The matcher keeps
     * scanning the original text, so later repeats of a replaced character change nothing more.
     */
    public static String getUnicodeToAsciiMessage(String chatMessage) {
        Pattern smileyPattern = Pattern.compile("[\ue600-\ue617]");
        Matcher matcher = smileyPattern.matcher(chatMessage);
        // checking message for incoming smileys and replacing them with ASCII format to data transfer
        while (matcher.find()) {
            chatMessage = chatMessage.replace(matcher.group(), getSmileyFromHashMap(matcher.group(), EmoticonsView.sUnicodeToAsciiHashMap));
        }
        return chatMessage;
    }

    /**
     * Codes are replaced in the map's insertion order. This matters when one code contains
     * another: ">:(" must be replaced before ":(" is searched, or only its tail would change.
     */
    public static String getAsciiToUnicodeMessage(String chatMessage) {
        // getting keys from hashmap and inserting special unicode characters instead ascii
        for (String asciiSmiley : EmoticonsView.sAsciiToUnicodeHashMap.keySet()) {
            chatMessage = chatMessage.replace(asciiSmiley, getSmileyFromHashMap(asciiSmiley, EmoticonsView.sAsciiToUnicodeHashMap));
        }
        return chatMessage;
    }

    /**
     * An unknown smiley or a null map gives an empty string, so the smiley is removed rather than
     * kept.
     */
    private static String getSmileyFromHashMap(String smiley, HashMap<String, String> hashMapWithSmileys) {
        String formattedSmiley = "";
        if (hashMapWithSmileys != null) {
            if (hashMapWithSmileys.containsKey(smiley)) {
                formattedSmiley = hashMapWithSmileys.get(smiley);
            }
        }
        return formattedSmiley;
    }

    /**
     * Both instants are shifted by their zone offset before truncating to whole days, so days
     * counts local calendar days. Zero or fewer gives "HH:mm", one gives "Yesterday", two to six
     * give the English weekday and seven or more give "dd.MM.yyyy HH:mm". Checked on Wednesday at
     * 09:00, a Monday 23:00 message is two days old and shows "Monday".
     */
    public static String getMessageTime(long timeStamp) {
        Calendar calendarCurrent = Calendar.getInstance();
        Calendar calendarMessage = Calendar.getInstance();
        calendarMessage.setTimeInMillis(timeStamp);
        long days = TimeUnit.MILLISECONDS.toDays(calendarCurrent.getTimeInMillis() + calendarCurrent.getTimeZone().getOffset(calendarCurrent.getTimeInMillis()))
                - TimeUnit.MILLISECONDS.toDays(timeStamp + calendarMessage.getTimeZone().getOffset(timeStamp));
        boolean isMessageOlderThanToday = days > 0;
        boolean isMessageFromYesterday = days == 1;
        boolean isMessageOlderThanOneWeek = days > 6;
        String time;
        if (isMessageOlderThanToday) {
            if (isMessageFromYesterday) {
                time = "Yesterday";
            } else if (isMessageOlderThanOneWeek) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                time = formatter.format(calendarMessage.getTime());
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                time = formatter.format(calendarMessage.getTime());
            }
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            time = formatter.format(calendarMessage.getTime());
        }

        return time;
    }

    /**
     * Null or empty input gives null without parsing, and a parse failure is logged and also gives
     * null, so callers must check the result.
     */
    @Nullable
    public static <T> T create(@Nullable String jsonString, Class<T> clazz) {
        T object = null;
        try {
            if (isValid(jsonString)) object = Strings.GSON.fromJson(jsonString, clazz);
        } catch (Exception e) {
            Log.p(e);
        }

        return object;
    }

    /**
     * Uses the no-argument constructor. If that fails the error is logged and a plain Object is
     * returned, so the result is never null but not always a T.
     */
    @NonNull
    public static <T> Object create(Class<T> clazz) {
        T object = null;
        try {
            object = clazz.newInstance();
        } catch (Exception e) {
            Log.p(e);
        }

        return object != null ? object : new Object();
    }

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    public static String[] getStringArray(int... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = Integer.toString(values[i]);
        return strings;
    }
}
