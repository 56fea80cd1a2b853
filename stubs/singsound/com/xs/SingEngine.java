// Replacement for the SingSound speech evaluation SDK (com.xs), written for this project from its
// callers; a stand-in for a vendor engine and a microphone, not the SDK. It records nothing real: a
// take is known only by how long it lasted (start to stop). Its score compares that length with the
// time the reference text (request "refText") takes to read at an even pace, word by word: a word
// the take did not last long enough to reach scores 0, a take far longer than the text scores less.
// The "recording" handed back (audioUrl) is a silent WAV file of the take's length.
package com.xs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SingEngine extends BaseSingEngine {
    /** Time before the first word, and time per word, at an even reading pace (ms). */
    private static final int LEAD_IN_MS = 500;
    private static final int WORD_MS = 400;
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_RECORD_MS = 60000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private JSONObject startCfg;
    private long startedAt = -1;
    private int takes;

    private SingEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    /** The start configuration for one take: who is speaking and what is asked (coreType, refText, rank). */
    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject()
                .put("app", new JSONObject().put("userId", userId))
                .put("request", request);
    }

    public void setStartCfg(JSONObject startCfg) {
        this.startCfg = startCfg;
    }

    /** Starts a take (with the last start configuration). */
    public void start() {
        startedAt = SystemClock.uptimeMillis();
        final ResultListener target = listener;
        main.post(target::onBegin);
    }

    /** Ends the take and scores it. */
    public void stop() {
        if (startedAt < 0) {
            return;
        }
        long length = Math.min(SystemClock.uptimeMillis() - startedAt, MAX_RECORD_MS);
        startedAt = -1;
        final JSONObject result;
        try {
            result = score(startCfg.getJSONObject("request"), length);
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
        final ResultListener target = listener;
        main.post(() -> {
            target.onRecordStop();
            target.onResult(result);
            target.onEnd(0, "");
        });
    }

    /** Drops the take: no result. */
    public void cancel() {
        startedAt = -1;
        main.removeCallbacksAndMessages(null);
    }

    private JSONObject score(JSONObject request, long length) throws JSONException, IOException {
        String refText = request.optString("refText");
        int rank = request.optInt("rank", 100);
        List<String> words = new ArrayList<>();
        for (String word : refText.split("[^A-Za-z0-9']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        if (words.isEmpty()) {
            words.add(refText);
        }
        long expected = LEAD_IN_MS + (long) words.size() * WORD_MS;
        // A take more than twice the text's length loses in proportion.
        float pace = length <= 2 * expected ? 1f : 2f * expected / length;

        JSONArray details = new JSONArray();
        float total = 0;
        int complete = 0;
        for (int i = 0; i < words.size(); i++) {
            int start = LEAD_IN_MS + i * WORD_MS;
            float reached = Math.max(0f, Math.min(1f, (length - start) / (float) WORD_MS));
            int score = Math.round(rank * reached * pace);
            total += score;
            if (reached >= 1f) {
                complete++;
            }
            details.put(new JSONObject()
                    .put("char", words.get(i))
                    .put("score", score)
                    .put("start", start)
                    .put("end", start + WORD_MS)
                    .put("dur", WORD_MS));
        }
        int overall = Math.round(total / words.size());
        int fluency = Math.round(rank * pace * Math.min(1f, length / (float) expected));

        takes++;
        String recordId = "take-" + takes;
        File wav = writeSilence(new File(context.getCacheDir(), "singsound/" + recordId + ".wav"), length);
        JSONObject result = new JSONObject()
                .put("overall", overall)
                .put("accuracy", overall)
                .put("pron", overall)
                .put("integrity", Math.round(rank * complete / (float) words.size()))
                .put("fluency", new JSONObject()
                        .put("overall", fluency)
                        .put("pause", 0)
                        .put("speed", length == 0 ? 0 : words.size() * 60000 / length))
                .put("rank", rank)
                .put("wavetime", length)
                .put("details", details);
        return new JSONObject()
                .put("recordId", recordId)
                .put("refText", refText)
                .put("audioUrl", Uri.fromFile(wav).toString())
                .put("eof", 1)
                .put("result", result);
    }

    /** A 16 kHz 16-bit mono WAV file of silence, length ms long. */
    private static File writeSilence(File file, long length) throws IOException {
        file.getParentFile().mkdirs();
        int dataBytes = (int) (length * SAMPLE_RATE / 1000) * 2;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + dataBytes);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataBytes);
            out.write(new byte[dataBytes]);
        }
        return file;
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }
}
