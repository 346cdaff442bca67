package com.branovex.android.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.branovex.android.SdkConsts;
import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DRM helpers: the device's DRM systems, PSSH payloads (Widevine's protobuf header and
 * PlayReady's header object) and licence server requests.
 */
public class DrmUtils {

    private static final String TAG = "DrmUtils";
    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");
    private static final Pattern PLAYREADY_KID = Pattern.compile("<KID[^>]*?(?:VALUE=\"([^\"]+)\"[^>]*/?>|>([^<]+)</KID>)");
    private static final Map<Drm, DrmConfiguration.SecurityLevel> securityLevels = new EnumMap<>(Drm.class);

    private DrmUtils() {
    }

    //region Device
    /**
     * The given system if the device supports it, else the other of Widevine and PlayReady if the
     * device has that one, else the given system.
     */
    @NonNull
    public static Drm selectBestDrm(@NonNull Drm drm) {
        if (drm == Drm.Oma || isSupported(drm)) {
            return drm;
        }
        Drm other = drm == Drm.Widevine ? Drm.Playready : Drm.Widevine;
        return isSupported(other) ? other : drm;
    }

    private static boolean isSupported(@NonNull Drm drm) {
        try {
            return MediaDrm.isCryptoSchemeSupported(drm == Drm.Widevine ? SdkConsts.WIDEVINE_UUID : SdkConsts.PLAYREADY_UUID);
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    public static BranovexMediaDrm createMediaDrm(@NonNull UUID uuid) throws UnsupportedSchemeException {
        return new BranovexMediaDrm(uuid);
    }

    /**
     * Widevine reports its level as "L1", "L2" or "L3"; other systems, and devices that report
     * nothing, count as software. The answer is asked once per system.
     */
    @NonNull
    static synchronized DrmConfiguration.SecurityLevel getSecurityLevel(@NonNull Drm drm) {
        DrmConfiguration.SecurityLevel level = securityLevels.get(drm);
        if (level == null) {
            level = DrmConfiguration.SecurityLevel.SOFTWARE;
            if (drm == Drm.Widevine) {
                try {
                    BranovexMediaDrm mediaDrm = createMediaDrm(SdkConsts.WIDEVINE_UUID);
                    String property = mediaDrm.getPropertyString("securityLevel");
                    mediaDrm.release();
                    if ("L1".equals(property)) {
                        level = DrmConfiguration.SecurityLevel.SECURE_MEDIA_PATH;
                    } else if ("L2".equals(property)) {
                        level = DrmConfiguration.SecurityLevel.ROOT_OF_TRUST;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Unable to read the Widevine security level: " + e.getMessage());
                }
            }
            securityLevels.put(drm, level);
        }
        return level;
    }
    //endregion

    //region Headers
    /**
     * A UUID of the first 16 bytes, most significant first; null for fewer bytes.
     */
    @Nullable
    public static UUID createUuid(@Nullable byte[] data) {
        if (data == null || data.length < 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * The system specific data of a PSSH box of the given system; null if data is no such box.
     */
    @Nullable
    public static byte[] extractPsshData(@NonNull UUID uuid, @NonNull byte[] data) {
        return PsshAtomUtil.parseSchemeSpecificData(data, uuid);
    }

    /**
     * The first key id (field 2) of a Widevine PSSH protobuf; null if there is none.
     */
    @Nullable
    public static UUID getKIDFromWidevineHeader(@NonNull byte[] header) {
        ByteBuffer buffer = ByteBuffer.wrap(header);
        while (buffer.hasRemaining()) {
            long key = readVarint(buffer);
            int wireType = (int) (key & 7);
            if (wireType == 0) {
                readVarint(buffer);
            } else if (wireType == 2) {
                int length = (int) readVarint(buffer);
                if (length < 0 || length > buffer.remaining()) {
                    return null;
                }
                if ((key >>> 3) == 2 && length == 16) {
                    byte[] kid = new byte[16];
                    buffer.get(kid);
                    return createUuid(kid);
                }
                buffer.position(buffer.position() + length);
            } else if (wireType == 1 && buffer.remaining() >= 8) {
                buffer.position(buffer.position() + 8);
            } else if (wireType == 5 && buffer.remaining() >= 4) {
                buffer.position(buffer.position() + 4);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * The key id of a PlayReady header object (or of its bare WRMHEADER XML); null if none.
     */
    @Nullable
    public static UUID getKIDFromPlayreadySchemeData(@NonNull byte[] data) {
        String xml = null;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length >= 6 && buffer.getInt() == data.length) {
            int records = buffer.getShort() & 0xFFFF;
            for (int i = 0; i < records && buffer.remaining() >= 4; i++) {
                int type = buffer.getShort() & 0xFFFF;
                int length = buffer.getShort() & 0xFFFF;
                if (length > buffer.remaining()) {
                    break;
                }
                if (type == 1) {
                    xml = new String(data, buffer.position(), length, UTF_16LE);
                    break;
                }
                buffer.position(buffer.position() + length);
            }
        } else {
            xml = new String(data, UTF_16LE);
        }
        if (xml == null) {
            return null;
        }
        Matcher matcher = PLAYREADY_KID.matcher(xml);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        try {
            return createUuid(swapGuidBytes(Base64.decode(value.trim(), Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A Widevine PSSH protobuf: algorithm AES-CTR, the key id and the merchant as provider.
     */
    @NonNull
    public static byte[] generateWidvineCencHeader(@NonNull UUID kid, @NonNull String merchant) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        out.write(1);
        out.write(0x12);
        out.write(16);
        out.write(toBytes(kid), 0, 16);
        byte[] provider = merchant.getBytes(Charset.forName("UTF-8"));
        out.write(0x1A);
        writeVarint(out, provider.length);
        out.write(provider, 0, provider.length);
        return out.toByteArray();
    }

    /**
     * A PlayReady header object (WRMHEADER 4.0) for the key id of a Widevine PSSH protobuf, with
     * the licence URL; null if the Widevine data has no key id.
     */
    @Nullable
    public static byte[] generatePlayreadyHeader(@NonNull byte[] widevineHeader, @Nullable String licenseUrl) {
        UUID kid = getKIDFromWidevineHeader(widevineHeader);
        if (kid == null) {
            return null;
        }
        String xml = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">"
                + "<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>"
                + "<KID>" + Base64.encodeToString(swapGuidBytes(toBytes(kid)), Base64.NO_WRAP) + "</KID>"
                + (licenseUrl != null ? "<LA_URL>" + licenseUrl.replace("&", "&amp;") + "</LA_URL>" : "")
                + "</DATA></WRMHEADER>";
        byte[] record = xml.getBytes(UTF_16LE);
        ByteBuffer buffer = ByteBuffer.allocate(10 + record.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(10 + record.length).putShort((short) 1).putShort((short) 1).putShort((short) record.length).put(record);
        return buffer.array();
    }

    @NonNull
    private static byte[] toBytes(@NonNull UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /**
     * PlayReady stores a GUID's first three fields little endian; this turns that order into the
     * UUID order and back.
     */
    @NonNull
    private static byte[] swapGuidBytes(@NonNull byte[] guid) {
        if (guid.length != 16) {
            return guid;
        }
        byte[] result = guid.clone();
        int[] order = {3, 2, 1, 0, 5, 4, 7, 6};
        for (int i = 0; i < order.length; i++) {
            result[i] = guid[order[i]];
        }
        return result;
    }

    private static long readVarint(@NonNull ByteBuffer buffer) {
        long value = 0;
        for (int shift = 0; shift < 64 && buffer.hasRemaining(); shift += 7) {
            byte b = buffer.get();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        return -1;
    }

    private static void writeVarint(@NonNull ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
    //endregion

    //region Requests
    public static byte[] executePost(@NonNull Uri uri, @Nullable byte[] data, @Nullable Map<String, String> headers) throws IOException {
        return executePost(uri.toString(), data, headers);
    }

    /**
     * POSTs the data and returns the response body. An error status throws the IOException of
     * HttpURLConnection; 404 gives a FileNotFoundException.
     */
    public static byte[] executePost(@NonNull String url, @Nullable byte[] data, @Nullable Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(data != null);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                return response.toByteArray();
            } finally {
                IOUtils.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
    }
    //endregion
}
