/*
 * Builds a small little-endian grammar package in memory and checks the pkg command and PkgInfo
 * against it. pkg lays out a table of contents and then the section data that bgf, fsg and ints
 * produce, and makePackage builds the shared package once for the class. bigEndian writes it
 * through PkgSwapOutputStream into a temporary file, and run calls pkg.main with standard output
 * captured, so tests can compare printed text as well as round-tripped bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.speech.pkg.PkgInfo;
import com.ibm.speech.pkg.swap.PkgSwapOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pkg command on a grammar package: "hello" has a baseform, "world" one made by AddWord and
 * "zebra" none. The package is written little-endian and turned big-endian by PkgSwapOutputStream.
 */
public class PkgTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Built once in makePackage and only read afterwards, as the source for every swap and
     * comparison.
     */
    static byte[] little;

    @BeforeClass
    public static void makePackage() {
        // The mwl section holds word index 1, which is "world" in the fsg word list, the word
        // sortsWordsByBaseform expects among the problem words.
        little = pkg(ints(1), "compiled with 1 warning".getBytes());
    }

    /** The package with these mwl and msg entries. */
    static byte[] pkg(byte[] mwl, byte[] msg) {
        String[] names = { "bgf", "fsg", "l2w", "tlb", "bof", "pbc", "psp", "mwl", "msg" };
        // pbc holds a count followed by indices into the psp phones: 4 then 0, 1, 2, 3 spells HH
        // EH L OW, and 3 then 4, 5, 2 spells W ER L; the bof ints 0 and 5 are where those two runs
        // start.
        byte[][] data = {
            bgf(), fsg(), ints(0, 1, 2), ints(0, 0, 1), ints(0, 5),
            new byte[] { 4, 0, 1, 2, 3, 3, 4, 5, 2 }, "HH\0EH\0L\0OW\0W\0ER\0".getBytes(),
            mwl, msg };
        // Magic and header size take 8 bytes and each section entry 8 more (three letters, a
        // terminator, an end offset), so 9 sections give 8 * 10 = 80, where the section data
        // begins.
        int header = 8 * (names.length + 1);
        // This package needs 274 bytes of data; anything past the 512 spare bytes would throw
        // BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(header + 512).order(ByteOrder.LITTLE_ENDIAN);
        b.put("PKG1".getBytes()).putInt(header);
        int end = header;
        for (int i = 0; i < names.length; i++) {
            // Offsets are cumulative ends from the start of the package: bgf's 106 bytes end at
            // 186, and an empty section repeats the previous offset.
            b.put((names[i] + "\0").getBytes()).putInt(end += data[i].length);
        }
        for (byte[] d : data) {
            b.put(d);
        }
        byte[] bytes = new byte[b.position()];
        b.flip();
        b.get(bytes);
        return bytes;
    }

    /**
     * Header of 20 ints, one word-bin int, the language and alphabet strings, then a remainder of
     * one int and two bytes.
     */
    static byte[] bgf() {
        byte[] strings = "en_US\0x-ibmasr\0\0".getBytes();
        // 84 bytes of header and word-bin int, the 16 string bytes, then the 6-byte remainder,
        // which therefore starts at offset 100.
        ByteBuffer b = ByteBuffer.allocate(84 + strings.length + 6).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 8 is written as 'L'; the swap test expects 'H' in the same place of the big-endian
        // copy.
        b.putInt(0, 0).putInt(4, 80).put(8, (byte) 'L').putInt(12, 1).putInt(20, strings.length);
        b.putInt(36, 1252).putInt(52, 0).putInt(56, 1).putInt(64, 2);
        b.position(84);
        b.put(strings).putInt(7).put("ab".getBytes());
        return b.array();
    }

    /** Header of 16 ints, then the words. */
    static byte[] fsg() {
        byte[] words = "hello\0world\0zebra\0\0\0".getBytes();
        ByteBuffer b = ByteBuffer.allocate(64 + words.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 64 + words.length).putInt(4, 0xff0000ff);
        b.position(8);
        b.put("SACIBM02".getBytes());
        b.putInt(16, 64).putInt(48, 18).putInt(52, 3);
        b.position(64);
        b.put(words);
        return b.array();
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    File bigEndian() throws Exception {
        File f = dir.newFile("grammar.pkg");
        OutputStream out = new PkgSwapOutputStream(new FileOutputStream(f), ByteOrder.BIG_ENDIAN);
        out.write(little);
        out.close();
        return f;
    }

    static String run(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush keeps nothing buffered when bytes is read, and the finally restores the real
        // output even if main throws.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            pkg.main(args);
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void listsWordsAndMessagesAndSwapsBack() throws Exception {
        File big = bigEndian();
        byte[] bigBytes = Files.readAllBytes(big.toPath());
        assertEquals('H', bigBytes[80 + 8]);
        // the remainder's int is turned, its trailing bytes are kept
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 'a', 'b' }, java.util.Arrays.copyOfRange(bigBytes, 80 + 100, 80 + 106));

        String out = run("-wc", big.getPath());
        assertTrue(out, out.contains("hello\tHH EH L OW \n"));
        assertTrue(out, out.contains("world\tW ER L \n"));
        // zebra has no baseform, so its line carries no tab or phones.
        assertTrue(out, out.contains("\nzebra\n"));
        assertTrue(out, out.contains("compiled with 1 warning"));

        File back = new File(dir.getRoot(), "back.pkg");
        run("-swap", "le", big.getPath(), back.getPath());
        assertArrayEquals(little, Files.readAllBytes(back.toPath()));

        // a package without AddWord words or messages, as the speech server's compiler makes them
        File plain = dir.newFile("plain.pkg"), bigPlain = new File(dir.getRoot(), "plain-be.pkg");
        // Empty mwl and msg sections have zero length, so their end offsets equal the psp offset.
        Files.write(plain.toPath(), pkg(new byte[0], new byte[0]));
        run("-swap", "be", plain.getPath(), bigPlain.getPath());
        assertTrue(run("-tw", bigPlain.getPath()).contains("world\tW ER L \n"));
        run("-swap", "le", bigPlain.getPath(), back.getPath());
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(back.toPath()));

        // written a byte at a time, as a stream may hand it on
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream swapped = new PkgSwapOutputStream(bytes, ByteOrder.BIG_ENDIAN);
        for (byte b : little) {
            swapped.write(b);
        }
        swapped.close();
        // Single-byte writes must give the same bytes as the whole-array write in bigEndian.
        assertArrayEquals(Files.readAllBytes(big.toPath()), bytes.toByteArray());
    }

    @Test
    public void sortsWordsByBaseform() throws Exception {
        PkgInfo info = new PkgInfo(bigEndian());
        assertArrayEquals(new String[] { "zebra" }, info.words(PkgInfo.PKG_MISSING_WORDS));
        assertArrayEquals(new String[] { "world" }, info.words(PkgInfo.PKG_PROBLEM_WORDS));
        assertArrayEquals(new String[] { "W ER L " }, info.pronunciations("world"));
        assertEquals("en-US", info.getLanguage());
        assertEquals("x-ibmasr", info.getAlphabet());
    }
}
