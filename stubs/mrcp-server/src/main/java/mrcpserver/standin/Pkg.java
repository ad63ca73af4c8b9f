/*
 * Stand-in for the speech server's compiled grammar package (.pkg): the language, the words of the
 * grammar's graph (fsg), their baseforms in the recognizer's phones (l2w, tlb, bof, pbc, psp), the
 * words whose baseform the compiler added (mwl) and the compiler messages (msg), little-endian, in
 * the layout the toolkit's package reader reads. Words espeak-ng's dictionary does not list get the
 * baseform its spelling rules make and are the added words; a word they give no sound is missing.
 */
package mrcpserver.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class Pkg {

    static byte[] compile(Grammar g) throws Exception {
        List phoneNames = new ArrayList();
        ByteArrayOutputStream pbc = new ByteArrayOutputStream();
        List l2w = new ArrayList(), bof = new ArrayList(), mwl = new ArrayList();
        l2w.add(new Integer(0));
        for (int w = 0; w < g.words.size(); w++) {
            String[] ph = Speech.phonemes((String) g.words.get(w), g.language);
            List phones = split(ph[0]);
            if (phones.isEmpty()) continue;
            if (ph[1] == null) mwl.add(new Integer(w)); // not in the dictionary: made by the spelling rules
            l2w.add(new Integer(w + 1));
            bof.add(new Integer(pbc.size()));
            pbc.write(phones.size());
            for (int i = 0; i < phones.size(); i++) {
                int id = phoneNames.indexOf(phones.get(i));
                if (id < 0) {
                    phoneNames.add(phones.get(i));
                    id = phoneNames.size() - 1;
                }
                pbc.write(id);
            }
        }
        int[] tlb = new int[l2w.size()];
        for (int i = 1; i < tlb.length; i++) tlb[i] = i - 1;
        // a header line, then "error: LINE, COL: text" or "warning: ..." lines, CRLF between them
        StringBuffer msg = new StringBuffer();
        if (!g.messages.isEmpty()) msg.append("Grammar compiler messages");
        for (int i = 0; i < g.messages.size(); i++) msg.append("\r\n").append(g.messages.get(i));

        String[] names = { "bgf", "fsg", "l2w", "tlb", "bof", "pbc", "psp", "mwl", "msg" };
        byte[][] data = { bgf(g.language), fsg(g), ints(l2w), ints(tlb), ints(bof), pbc.toByteArray(),
                strings(phoneNames), ints(mwl), msg.toString().getBytes("US-ASCII") };
        int header = 8 * (names.length + 1);
        int size = header;
        for (int i = 0; i < data.length; i++) size += data[i].length;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("PKG1".getBytes("US-ASCII")).putInt(header);
        int end = header;
        for (int i = 0; i < names.length; i++) b.put((names[i] + "\0").getBytes("US-ASCII")).putInt(end += data[i].length);
        for (int i = 0; i < data.length; i++) b.put(data[i]);
        return b.array();
    }

    /**
     * espeak-ng's English phoneme names, longest first, each with the recognizer phones it is written
     * as (those of the client's IPA table: r-coloured vowels and syllabic consonants in two phones,
     * nasal vowels as their vowel).
     */
    static final String[][] PHONES = { { "i@3", "I r" }, { "tS", "tS" }, { "dZ", "dZ" }, { "t#", "t#" }, { "i:", "i:" },
            { "eI", "eI" }, { "A:", "A:" }, { "O:", "O:" }, { "oU", "oU" }, { "u:", "u:" }, { "3:", "3:" }, { "aI", "aI" },
            { "aU", "aU" }, { "OI", "OI" }, { "e@", "E r" }, { "U@", "U r" }, { "o@", "O: r" }, { "O@", "O: r" },
            { "A@", "A: r" }, { "O2", "O:" }, { "@L", "@ l" }, { "@2", "@" }, { "@5", "@" }, { "@-", "@" }, { "I2", "I" },
            { "I#", "I" }, { "a#", "@" }, { "aa", "a" }, { "t2", "t" }, { "l#", "l" }, { "n-", "@ n" }, { "l-", "@ l" },
            { "m-", "@ m" }, { "r-", "r" }, { "A~", "A:" }, { "O~", "O:" }, { "0", "A:" }, { "O", "O:" }, { "u", "u:" },
            { "?", "t" }, { "x", "k" } };

    /** espeak-ng's phoneme string as recognizer phones (stress, length and pause marks left out). */
    static List split(String phonemes) {
        List out = new ArrayList();
        for (int i = 0; i < phonemes.length();) {
            if ("',_%=:;!| ".indexOf(phonemes.charAt(i)) >= 0) {
                i++;
                continue;
            }
            String p = phonemes.substring(i, i + 1), reco = p;
            for (int k = 0; k < PHONES.length; k++) {
                if (phonemes.startsWith(PHONES[k][0], i)) {
                    p = PHONES[k][0];
                    reco = PHONES[k][1];
                    break;
                }
            }
            String[] r = reco.split(" ");
            // an r-coloured vowel before r is written with one r
            for (int k = 0; k < r.length; k++) {
                if (!r[k].equals("r") || out.isEmpty() || !out.get(out.size() - 1).equals("r")) out.add(r[k]);
            }
            i += p.length();
        }
        return out;
    }

    static byte[] bgf(String language) throws Exception {
        byte[] strings = (language.replace('-', '_') + "\0x-ibmasr\0\0").getBytes("US-ASCII");
        ByteBuffer b = ByteBuffer.allocate(84 + strings.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(4, 80).put(8, (byte) 'L').putInt(12, 1).putInt(20, strings.length);
        b.putInt(36, 1252).putInt(52, 0).putInt(56, 1).putInt(64, 2);
        b.position(84);
        b.put(strings);
        return b.array();
    }

    /** A 64-byte header, then the arcs (from, to, word number), the start state, the final states and the words. */
    static byte[] fsg(Grammar g) throws Exception {
        byte[] words = strings(g.words);
        int arcs = 12 * g.arcs.size(), starts = 4, ends = 4 * g.finals.size();
        ByteBuffer b = ByteBuffer.allocate(64 + arcs + starts + ends + words.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, b.capacity()).putInt(4, 0xff0000ff);
        b.position(8);
        b.put("SACIBM02".getBytes("US-ASCII"));
        b.putInt(16, 64).putInt(24, arcs).putInt(32, starts).putInt(40, ends).putInt(48, words.length).putInt(52, g.words.size());
        b.putInt(56, g.states);
        b.position(64);
        for (int i = 0; i < g.arcs.size(); i++) {
            int[] a = (int[]) g.arcs.get(i);
            b.putInt(a[0]).putInt(a[1]).putInt(a[2]);
        }
        b.putInt(0);
        for (int i = 0; i < g.finals.size(); i++) b.putInt(((Integer) g.finals.get(i)).intValue());
        b.put(words);
        return b.array();
    }

    static byte[] strings(List list) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < list.size(); i++) {
            out.write(((String) list.get(i)).getBytes("windows-1252"));
            out.write(0);
        }
        return out.toByteArray();
    }

    static byte[] ints(List list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = ((Integer) list.get(i)).intValue();
        return ints(a);
    }

    static byte[] ints(int[] a) {
        ByteBuffer b = ByteBuffer.allocate(4 * a.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < a.length; i++) b.putInt(a[i]);
        return b.array();
    }
}
