// Stand-in for the SWIG binding of the outside SoundTouch "soundstretch" native library, which is
// not served here. A small Java replacement that does the same work on a 16-bit PCM WAV file:
// tempo changes the length without changing the pitch (waveform-similarity overlap-add), rate
// changes both (resampling). Deltas are in percent, as soundstretch takes them; pitch is not
// changed (every caller passes 0).
package com.drabetia.english;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

class wrapperJNI {
    static long new_SoundStretch() {
        // A fixed handle; the SWIG binding returns the address of a new native object.
        return 1L;
    }

    /**
     * Frees nothing, whereas the SWIG binding deletes the native object.
     */
    static void delete_SoundStretch(long ptr) { }

    static void SoundStretch_process(long ptr, SoundStretch self, String in, String out,
            float tempoDelta, float pitchDelta, float rateDelta) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(in))).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1, sampleRate = 0, bits = 0, dataPos = -1, dataLen = 0;
            for (int pos = 12; pos + 8 <= b.limit(); ) {
                String id = new String(b.array(), pos, 4, "US-ASCII");
                int len = b.getInt(pos + 4);
                if (id.equals("fmt ")) {
                    channels = b.getShort(pos + 10);
                    sampleRate = b.getInt(pos + 12);
                    bits = b.getShort(pos + 22);
                } else if (id.equals("data")) {
                    dataPos = pos + 8;
                    dataLen = Math.min(len, b.limit() - dataPos);
                    break;
                }
                pos += 8 + len + (len & 1);
            }
            if (dataPos < 0 || bits != 16) throw new IOException("not a 16-bit PCM WAV file: " + in);
            int frames = dataLen / (2 * channels);
            float[][] samples = new float[channels][frames];
            for (int i = 0; i < frames; i++)
                for (int c = 0; c < channels; c++)
                    samples[c][i] = b.getShort(dataPos + 2 * (i * channels + c));
            float tempo = 1 + tempoDelta / 100f, rate = 1 + rateDelta / 100f;
            for (int c = 0; c < channels; c++)
                samples[c] = resample(stretch(samples[c], tempo, sampleRate), rate);
            write(out, samples, sampleRate);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overlap-adds 40 ms frames laid down every hop samples and taken about every hop * tempo
     * samples, each moved by up to 10 ms to where it best continues the frame before (WSOLA), so
     * that the waveform and its pitch carry on across the joins.
     */
    private static float[] stretch(float[] x, float tempo, int sampleRate) {
        if (tempo == 1f || x.length == 0) return x;
        int w = Math.max(16, sampleRate / 25), hop = w / 2, tol = w / 4;
        float[] y = new float[(int) (x.length / tempo)], weight = new float[y.length];
        int prev = 0;
        for (int k = 0; (long) k * hop < y.length; k++) {
            int src = (int) (k * hop * tempo), dst = k * hop;
            if (k > 0) {
                int best = src;
                double bestScore = Double.NEGATIVE_INFINITY;
                for (int c = Math.max(0, src - tol); c <= src + tol; c++) {
                    double score = 0;
                    for (int j = 0; j < hop; j++) score += at(x, c + j) * at(x, prev + hop + j);
                    if (score > bestScore) {
                        bestScore = score;
                        best = c;
                    }
                }
                src = best;
            }
            for (int j = 0; j < w && dst + j < y.length; j++) {
                float win = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * j / w));
                y[dst + j] += win * at(x, src + j);
                weight[dst + j] += win;
            }
            prev = src;
        }
        for (int i = 0; i < y.length; i++) if (weight[i] > 1e-3f) y[i] /= weight[i];
        return y;
    }

    private static float at(float[] x, int i) {
        return i < x.length ? x[i] : 0;
    }

    /** Plays the samples rate times as fast: linear interpolation at steps of rate. */
    private static float[] resample(float[] x, float rate) {
        if (rate == 1f || x.length == 0) return x;
        float[] y = new float[(int) (x.length / rate)];
        for (int i = 0; i < y.length; i++) {
            float p = i * rate;
            int j = Math.min((int) p, x.length - 1), k = Math.min(j + 1, x.length - 1);
            y[i] = x[j] + (x[k] - x[j]) * (p - j);
        }
        return y;
    }

    private static void write(String out, float[][] samples, int sampleRate) throws IOException {
        int channels = samples.length, frames = samples[0].length, dataLen = frames * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes("US-ASCII")).putInt(dataLen);
        for (int i = 0; i < frames; i++)
            for (int c = 0; c < channels; c++)
                b.putShort((short) Math.max(-32768, Math.min(32767, Math.round(samples[c][i]))));
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
            o.write(b.array());
        }
    }
}
