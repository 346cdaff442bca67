// Backend stand-in for the app's servers: stream manifests (HLS, DASH), subtitles, placeholder media and images.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Manifests {
	/** Video variants: name, width, height, bandwidth, codecs. */
	static final Object[][] VIDEO = {
			{"video_360", 640, 360, 800_000, "avc1.4d401e"},
			{"video_720", 1280, 720, 2_500_000, "avc1.4d401f"},
			{"video_1080", 1920, 1080, 5_000_000, "avc1.640028"}};
	static final String AUDIO_CODECS = "mp4a.40.2";
	static final int HLS_SEGMENT = 6, DASH_SEGMENT = 4;

	/** HLS master playlist: one audio group with a rendition per language, three video variants. */
	static String hlsMaster(String base, List<String> languages, List<String> names) {
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-INDEPENDENT-SEGMENTS\n");
		for (int i = 0; i < languages.size(); i++)
			b.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(languages.get(i))
			 .append("\",NAME=\"").append(names.get(i)).append("\",DEFAULT=").append(i == 0 ? "YES" : "NO")
			 .append(",AUTOSELECT=YES,URI=\"").append(base).append("audio_").append(languages.get(i)).append(".m3u8\"\n");
		for (Object[] v : VIDEO)
			b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append((int) v[3] + 128_000).append(",RESOLUTION=").append(v[1]).append('x').append(v[2])
			 .append(",CODECS=\"").append(v[4]).append(',').append(AUDIO_CODECS).append("\",AUDIO=\"audio\"\n")
			 .append(base).append(v[0]).append(".m3u8\n");
		return b.toString();
	}

	/**
	 * HLS media playlist of one track. Live (duration < 0): a sliding window of three segments ending
	 * at now. Otherwise the segments of the given length in seconds: a VOD playlist when complete,
	 * else an EVENT playlist still growing (a recording in progress).
	 */
	static String hlsMedia(String base, String track, long durationSeconds, boolean complete, long now) {
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + HLS_SEGMENT + "\n");
		long first, count;
		if (durationSeconds < 0) {
			count = 3;
			first = now / 1000 / HLS_SEGMENT - count + 1;
		} else {
			b.append(complete ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "#EXT-X-PLAYLIST-TYPE:EVENT\n");
			first = 0;
			count = (durationSeconds + HLS_SEGMENT - 1) / HLS_SEGMENT;
		}
		b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
		for (long i = first; i < first + count; i++) {
			long length = durationSeconds < 0 ? HLS_SEGMENT : Math.min(HLS_SEGMENT, durationSeconds - i * HLS_SEGMENT);
			b.append("#EXTINF:").append(length).append(".000,\n").append(base).append(track).append('_').append(i).append(".ts\n");
		}
		if (durationSeconds >= 0 && complete) b.append("#EXT-X-ENDLIST\n");
		return b.toString();
	}

	/** Static DASH MPD: three video representations, an audio set per language, a WebVTT text set per language. */
	static String dash(String base, long durationSeconds, List<String> audio, List<String> subtitles) {
		String template = "<SegmentTemplate timescale=\"1000\" duration=\"" + DASH_SEGMENT * 1000 + "\" startNumber=\"1\" initialization=\""
				+ base + "$RepresentationID$/init.mp4\" media=\"" + base + "$RepresentationID$/$Number$.m4s\"/>\n";
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT")
				.append(durationSeconds).append("S\">\n<Period id=\"0\" start=\"PT0S\">\n");
		int set = 0;
		b.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n").append(template);
		for (Object[] v : VIDEO)
			b.append("<Representation id=\"").append(v[0]).append("\" width=\"").append(v[1]).append("\" height=\"").append(v[2])
			 .append("\" bandwidth=\"").append(v[3]).append("\" codecs=\"").append(v[4]).append("\" frameRate=\"25\"/>\n");
		b.append("</AdaptationSet>\n");
		for (String lang : audio)
			b.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(lang).append("\">\n").append(template)
			 .append("<Representation id=\"audio_").append(lang).append("\" bandwidth=\"128000\" codecs=\"").append(AUDIO_CODECS)
			 .append("\" audioSamplingRate=\"48000\"/>\n</AdaptationSet>\n");
		for (String lang : subtitles)
			b.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"").append(lang).append("\">\n")
			 .append("<Representation id=\"text_").append(lang).append("\" bandwidth=\"256\">\n<BaseURL>").append(base).append("text_").append(lang)
			 .append(".vtt</BaseURL>\n</Representation>\n</AdaptationSet>\n");
		return b.append("</Period>\n</MPD>\n").toString();
	}

	/** WebVTT subtitles: a cue every ten seconds over the first minute, naming the asset. */
	static String vtt(String title, String language) {
		StringBuilder b = new StringBuilder("WEBVTT\n\n");
		for (int i = 0; i < 6; i++)
			b.append(String.format(Locale.US, "00:00:%02d.000 --> 00:00:%02d.000\n[%s] %s (%d)\n\n", i * 10, i * 10 + 8, language, title, i + 1));
		return b.toString();
	}

	/** Placeholder MPEG-TS segment: null packets (PID 0x1FFF). */
	static byte[] tsSegment() {
		byte[] ts = new byte[188 * 8];
		for (int p = 0; p < ts.length; p += 188) {
			ts[p] = 0x47;
			ts[p + 1] = 0x1F;
			ts[p + 2] = (byte) 0xFF;
			ts[p + 3] = 0x10;
			for (int i = p + 4; i < p + 188; i++) ts[i] = (byte) 0xFF;
		}
		return ts;
	}

	/** Placeholder fragmented-MP4 piece: a single box of the given type. */
	static byte[] mp4Box(String type) {
		byte[] box = new byte[16];
		box[3] = 16;
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, box, 4, 4);
		System.arraycopy("iso6".getBytes(StandardCharsets.US_ASCII), 0, box, 8, 4);
		return box;
	}

	/** One-colour RGB PNG, built by hand (signature, IHDR, IDAT, IEND). */
	static byte[] png(int width, int height, int rgb) {
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int y = 0; y < height; y++) {
			deflater.setInput(row);
			while (!deflater.needsInput()) idat.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.finish();
		while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;
		header[9] = 2;
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] b = new byte[12 + body.length];
		putInt(b, 0, body.length);
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, b, 4, 4);
		System.arraycopy(body, 0, b, 8, body.length);
		CRC32 crc = new CRC32();
		crc.update(b, 4, 4 + body.length);
		putInt(b, 8 + body.length, (int) crc.getValue());
		out.write(b, 0, b.length);
	}

	private static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >>> 24);
		b[at + 1] = (byte) (value >>> 16);
		b[at + 2] = (byte) (value >>> 8);
		b[at + 3] = (byte) value;
	}
}
