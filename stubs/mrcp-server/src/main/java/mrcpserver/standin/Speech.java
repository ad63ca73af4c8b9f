/*
 * Stand-in for the speech server's engines, the audio side: speech from espeak-ng (Debian's
 * /usr/bin/espeak-ng), G.711 u-law and A-law, and the comparison of two utterances (spectral
 * features matched by dynamic time warping) with which the recognizer tells what was said.
 */
package mrcpserver.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Speech {

    static String espeak = System.getProperty("mrcpserver.espeak", "/usr/bin/espeak-ng");

    /** espeak-ng's voice for a language such as en-US. */
    static String voice(String language) {
        return language == null || language.length() == 0 ? "en-us" : language.toLowerCase().replace('_', '-');
    }

    static byte[] run(List command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(false).start();
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        p.waitFor();
        return out.toByteArray();
    }

    /** Speech of text (SSML when ssml is set) as 8 kHz 16-bit samples. */
    static short[] synthesize(String text, String language, boolean ssml) throws Exception {
        List cmd = new ArrayList(Arrays.asList(new String[] { espeak, "-v", voice(language), "--stdout" }));
        if (ssml) cmd.add("-m");
        cmd.add("--");
        cmd.add(text);
        byte[] wav = run(cmd);
        if (wav.length < 44) throw new Exception("espeak-ng gave no audio");
        int rate = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
        int n = (wav.length - 44) / 2;
        double[] in = new double[n];
        for (int i = 0; i < n; i++) in[i] = (short) ((wav[44 + 2 * i] & 0xff) | wav[45 + 2 * i] << 8);
        // low-pass by a moving average over the step, then linear interpolation to 8 kHz
        double step = rate / 8000.0;
        int width = (int) Math.max(1, Math.round(step));
        double[] smooth = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += in[i];
            if (i >= width) sum -= in[i - width];
            smooth[i] = sum / Math.min(i + 1, width);
        }
        short[] out = new short[(int) (n / step)];
        for (int i = 0; i < out.length; i++) {
            double x = i * step + (width - 1) / 2.0;
            int k = (int) x;
            double f = x - k;
            double a = smooth[Math.min(k, n - 1)], b = smooth[Math.min(k + 1, n - 1)];
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(a + f * (b - a))));
        }
        return out;
    }

    /** espeak-ng's phonemes (its ASCII phoneme names) for text, and whether its dictionary lists the word. */
    static String[] phonemes(String word, String language) throws Exception {
        String trace = new String(run(Arrays.asList(new String[] { espeak, "-q", "-X", "-v", voice(language), "--", word })), "UTF-8");
        String[] lines = trace.trim().split("\n");
        String phones = lines[lines.length - 1].trim();
        boolean found = trace.indexOf("Found: '" + word.toLowerCase() + "'") >= 0;
        return new String[] { phones, found ? "found" : null };
    }

    // ---------------- G.711 ----------------

    static byte ulaw(int s) {
        int sign = (s >> 8) & 0x80;
        if (sign != 0) s = -s;
        if (s > 32635) s = 32635;
        s += 0x84;
        int exp = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
        int mant = (s >> (exp + 3)) & 0x0f;
        return (byte) ~(sign | (exp << 4) | mant);
    }

    static short unulaw(byte b) {
        int u = ~b & 0xff;
        int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    static byte alaw(int s) {
        int mask = 0xd5;
        s >>= 3;
        if (s < 0) {
            mask = 0x55;
            s = -s - 1;
        }
        int seg = 0;
        while (seg < 8 && s > (0x1f << seg)) seg++;
        if (seg >= 8) return (byte) (0x7f ^ mask);
        int a = seg << 4 | (seg < 2 ? (s >> 1) & 0x0f : (s >> seg) & 0x0f);
        return (byte) (a ^ mask);
    }

    static short unalaw(byte b) {
        int a = (b ^ 0x55) & 0xff;
        int exp = (a & 0x70) >> 4;
        int t = (a & 0x0f) << 4;
        t = exp == 0 ? t + 8 : (t + 0x108) << (exp - 1);
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    // ---------------- comparing utterances ----------------

    static final int FRAME = 200, HOP = 80, FFT = 256, BANDS = 20, CEPS = 12;

    /** Cepstral features a frame, of the speech part of samples (silence before and after cut off). */
    static double[][] features(short[] samples) {
        int frames = samples.length < FRAME ? 0 : (samples.length - FRAME) / HOP + 1;
        double[][] logBands = new double[frames][];
        double[] energy = new double[frames];
        double maxEnergy = -1e9;
        double[][] filters = melFilters();
        for (int f = 0; f < frames; f++) {
            double[] re = new double[FFT], im = new double[FFT];
            double e = 0;
            for (int i = 0; i < FRAME; i++) {
                double x = samples[f * HOP + i] - (i > 0 ? 0.97 * samples[f * HOP + i - 1] : 0);
                re[i] = x * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (FRAME - 1)));
                e += (double) samples[f * HOP + i] * samples[f * HOP + i];
            }
            energy[f] = 10 * Math.log10(e / FRAME + 1);
            maxEnergy = Math.max(maxEnergy, energy[f]);
            fft(re, im);
            logBands[f] = new double[BANDS];
            for (int b = 0; b < BANDS; b++) {
                double s = 0;
                for (int k = 0; k <= FFT / 2; k++) s += filters[b][k] * (re[k] * re[k] + im[k] * im[k]);
                logBands[f][b] = Math.log(s + 1);
            }
        }
        int first = 0, last = frames - 1;
        double floor = Math.max(maxEnergy - 35, 30);
        while (first <= last && energy[first] < floor) first++;
        while (last >= first && energy[last] < floor) last--;
        double[][] out = new double[Math.max(0, last - first + 1)][CEPS];
        double[] mean = new double[CEPS];
        for (int f = first; f <= last; f++) {
            for (int c = 0; c < CEPS; c++) {
                double s = 0;
                for (int b = 0; b < BANDS; b++) s += logBands[f][b] * Math.cos(Math.PI * (c + 1) * (b + 0.5) / BANDS);
                out[f - first][c] = s;
                mean[c] += s / out.length;
            }
        }
        for (int f = 0; f < out.length; f++) for (int c = 0; c < CEPS; c++) out[f][c] -= mean[c];
        return out;
    }

    private static double[][] melFilters() {
        double lo = mel(100), hi = mel(3800);
        double[][] w = new double[BANDS][FFT / 2 + 1];
        for (int b = 0; b < BANDS; b++) {
            double l = imel(lo + (hi - lo) * b / (BANDS + 1)), c = imel(lo + (hi - lo) * (b + 1) / (BANDS + 1)),
                    r = imel(lo + (hi - lo) * (b + 2) / (BANDS + 1));
            for (int k = 0; k <= FFT / 2; k++) {
                double hz = k * 8000.0 / FFT;
                w[b][k] = hz < l || hz > r ? 0 : hz <= c ? (hz - l) / (c - l) : (r - hz) / (r - c);
            }
        }
        return w;
    }

    private static double mel(double hz) {
        return 2595 * Math.log10(1 + hz / 700);
    }

    private static double imel(double m) {
        return 700 * (Math.pow(10, m / 2595) - 1);
    }

    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double a = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(a * k), wi = Math.sin(a * k);
                    double xr = re[i + k + len / 2] * wr - im[i + k + len / 2] * wi;
                    double xi = re[i + k + len / 2] * wi + im[i + k + len / 2] * wr;
                    re[i + k + len / 2] = re[i + k] - xr;
                    im[i + k + len / 2] = im[i + k] - xi;
                    re[i + k] += xr;
                    im[i + k] += xi;
                }
            }
        }
    }

    /** Mean frame distance along the best alignment of two feature sequences (dynamic time warping). */
    static double distance(double[][] a, double[][] b) {
        if (a.length == 0 || b.length == 0) return Double.MAX_VALUE;
        // utterances of very different length are not the same sentence
        if (a.length > 2.5 * b.length || b.length > 2.5 * a.length) return Double.MAX_VALUE;
        double[] prev = new double[b.length + 1], cur = new double[b.length + 1];
        Arrays.fill(prev, Double.MAX_VALUE);
        prev[0] = 0;
        for (int i = 1; i <= a.length; i++) {
            cur[0] = Double.MAX_VALUE;
            for (int j = 1; j <= b.length; j++) {
                double d = 0;
                for (int c = 0; c < CEPS; c++) d += (a[i - 1][c] - b[j - 1][c]) * (a[i - 1][c] - b[j - 1][c]);
                d = Math.sqrt(d);
                cur[j] = d + Math.min(prev[j - 1], Math.min(prev[j], cur[j - 1]));
            }
            double[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length] / (a.length + b.length);
    }
}
