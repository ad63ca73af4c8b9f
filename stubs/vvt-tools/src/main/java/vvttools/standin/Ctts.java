/*
 * Stand-in for the test host's ctts tool, the synthesis tester that has the host's speech
 * synthesizer speak phrases and records the audio. The synthesizer here is espeak-ng (Debian's
 * /usr/bin/espeak-ng): each phrase is spoken, brought to 8 kHz and saved, in the current folder,
 * as 16-bit linear samples (name.pcm) and as G.711 u-law (name.ulaw).
 * Usage: ctts -n name "phrase" | ctts -n name -s scriptfile (one phrase a line; name_1, name_2...).
 */
package vvttools.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Ctts {

    public static void main(String[] args) throws Exception {
        String name = "ctts", script = null;
        List<String> phrases = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-n") && i + 1 < args.length) name = args[++i];
            else if (args[i].equals("-s") && i + 1 < args.length) script = args[++i];
            else phrases.add(args[i]);
        }
        if (script != null)
            for (String line : Files.readAllLines(new File(script).toPath(), java.nio.charset.StandardCharsets.UTF_8))
                if (line.trim().length() > 0) phrases.add(line.trim());
        if (phrases.isEmpty()) {
            System.out.println("ctts: no phrase to speak");
            System.exit(2);
        }
        System.out.println("ctts (stand-in test host): speech from espeak-ng");
        AudioFormat linear = new AudioFormat(8000, 16, 1, true, false);
        AudioFormat ulaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
        for (int p = 0; p < phrases.size(); p++) {
            String file = script == null ? name : name + "_" + (p + 1);
            Process espeak = new ProcessBuilder("espeak-ng", "--stdout", "--", phrases.get(p)).start();
            byte[] wav = espeak.getInputStream().readAllBytes();
            if (espeak.waitFor() != 0 || wav.length == 0) {
                System.out.println("phrase " + (p + 1) + ": espeak-ng failed");
                System.exit(1);
            }
            AudioInputStream speech = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
            byte[] pcm = AudioSystem.getAudioInputStream(linear, speech).readAllBytes();
            byte[] law = AudioSystem.getAudioInputStream(ulaw, new AudioInputStream(new ByteArrayInputStream(pcm), linear, pcm.length / 2)).readAllBytes();
            File pcmFile = new File(file + ".pcm").getAbsoluteFile(), ulawFile = new File(file + ".ulaw").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(pcmFile)) { out.write(pcm); }
            try (FileOutputStream out = new FileOutputStream(ulawFile)) { out.write(law); }
            System.out.println("phrase " + (p + 1) + ": " + phrases.get(p));
            System.out.println("  " + String.format("%.2f", pcm.length / 16000.0) + " s of speech recorded");
            System.out.println("  " + pcmFile.getPath());
            System.out.println("  " + ulawFile.getPath());
        }
    }
}
