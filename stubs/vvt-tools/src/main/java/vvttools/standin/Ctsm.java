/*
 * Stand-in for the test host's ctsm tool, the recognition load tester that places calls on the
 * host's telephony channels and plays test audio to its speech recognizer. That host and its
 * recognizer cannot be had: this ctsm reads the options the test tools send, checks the audio
 * file and the grammars, and counts the calls each channel would place; it recognizes nothing.
 */
package vvttools.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ctsm {

    public static void main(String[] args) {
        Map<String, String> options = new LinkedHashMap<String, String>();
        List<String> grammars = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            boolean flag = option.equals("-u") || option.equals("-r") || option.equals("-e") || option.equals("-d");
            String value = flag || i + 1 == args.length ? "" : args[++i];
            if (option.equals("-g")) grammars.add(value);
            else options.put(option, value);
        }
        String audio = options.get("-a");
        if (audio == null || grammars.isEmpty()) {
            System.out.println("ctsm: usage: ctsm -a audio -g \"gram file [weight]\" ... [options]");
            System.exit(2);
        }
        File audioFile = new File(audio);
        if (!audioFile.isFile()) {
            System.out.println("ctsm: cannot read the audio file " + audio);
            System.exit(1);
        }
        int channels = number(options.get("-n"), 1), trials = number(options.get("-t"), 1);
        long offset = number(options.get("-o"), 0);
        double seconds = Math.max(0, audioFile.length() - offset) / 8000.0;
        System.out.println("ctsm (stand-in test host): no speech recognizer is attached; the calls are placed and counted.");
        System.out.println("engine: " + options.get("-T") + "  connect mode: " + options.get("-m") + "  channels: " + channels
                + "  trials per channel: " + trials + "  n-best: " + options.get("-b"));
        System.out.println("audio: " + audio + "  " + audioFile.length() + " bytes, offset " + offset + ", "
                + String.format("%.3f", seconds) + " s of 8 kHz mu-law");
        for (String grammar : grammars) {
            String[] parts = grammar.trim().split("\\s+");
            File file = new File(parts.length > 1 ? parts[1] : "");
            System.out.println("grammar: " + (parts.length > 1 ? parts[1] : grammar) + "  type " + parts[0] + "  weight "
                    + (parts.length > 2 ? parts[2] : "default") + "  " + (file.isFile() ? file.length() + " bytes" : "missing"));
        }
        for (int c = 1; c <= channels; c++)
            for (int t = 1; t <= trials; t++)
                System.out.println("channel " + c + " trial " + t + ": call placed, " + String.format("%.3f", seconds)
                        + " s of audio played, no recognition result");
        System.out.println("calls: " + channels * trials + "  recognitions: 0");
    }

    static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
