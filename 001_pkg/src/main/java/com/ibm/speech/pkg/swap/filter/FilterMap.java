/*
 * Picks the filter for a file or block name by looking the name up in three static tables, which
 * are filled once by the static initializer and only read afterwards. The exact name is tried
 * first, then a two-character prefix, then a one-character prefix. A prefix match counts only if
 * the rest of the name is empty or parses as an int. Each table value is one of the tag constants.
 * makeFilter turns that tag into a Byte, Short or Int filter sized in elements, or into a
 * structured filter for MAP, FSG, PKG, BGF or FSM data, and names that match nothing get a
 * ByteFilter.
 */
package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;
import com.ibm.speech.pkg.swap.filter.basetype.ShortFilter;

import java.nio.ByteOrder;
import java.util.Hashtable;

/**
 * Map a filename to the appropriate X_Filter.
 * @summary Map a filename to the appropriate X_Filter.
 */
public final class FilterMap {


    /**
     * Tag values stored in the tables below and matched by makeFilter with compareTo, so each tag
     * must stay distinct; the TREE and AMM tags end up as an IntFilter, just like INT.
     */
    private static final String AMM_FILTER = "AMM";
    private static final String BGF_FILTER = "BGF";
    private static final String BYTE_FILTER = "Byte";
    private static final String FSG_FILTER = "FSG";
    private static final String FSM_FILTER = "FSM";
    private static final String INT_FILTER = "Int";
    private static final String MAP_FILTER = "Map";
    private static final String PKG_FILTER = "PKG";
    private static final String SHORT_FILTER = "Short";
    private static final String TREE_FILTER = "Tree";


    /**
     * Exact-name table, checked first; a name found here skips the prefix and digit rules
     * entirely.
     */
    private static final Hashtable filterTypes = new Hashtable();
    /**
     * One-character prefix table, tried only when both the exact and the two-character lookups
     * fail.
     */
    private static final Hashtable filterTypes1 = new Hashtable();
    /**
     * Two-character prefix table, tried before the one-character table, so a name such as bp7
     * resolves through bp rather than through b.
     */
    private static final Hashtable filterTypes2 = new Hashtable();

    static {
        // A repeated put replaces the earlier value, so pdh and pdc each keep a single entry.
        filterTypes.put("aid",BYTE_FILTER);
        filterTypes.put("bpt",BYTE_FILTER);
        filterTypes.put("lid",BYTE_FILTER);
        filterTypes.put("pol",BYTE_FILTER);
        filterTypes.put("rst",BYTE_FILTER);
        filterTypes.put("tid",BYTE_FILTER);
        filterTypes.put("vid",BYTE_FILTER);
        filterTypes.put("msg",BYTE_FILTER);
        filterTypes.put("pdh",BYTE_FILTER);
        filterTypes.put("def",BYTE_FILTER);
        filterTypes.put("pdh",BYTE_FILTER);
        filterTypes.put("bgr",BYTE_FILTER);
        filterTypes.put("var",BYTE_FILTER);
        filterTypes.put("lpo",BYTE_FILTER);
        filterTypes.put("l2p",BYTE_FILTER);
        filterTypes.put("wds",BYTE_FILTER);
        filterTypes.put("aix",BYTE_FILTER);
        filterTypes.put("dos",BYTE_FILTER);
        filterTypes.put("adp",BYTE_FILTER);
        filterTypes.put("spe",BYTE_FILTER);
        filterTypes.put("iqf",BYTE_FILTER);
        filterTypes.put("que",BYTE_FILTER);
        filterTypes.put("pcm",BYTE_FILTER);
        filterTypes.put("pbc",BYTE_FILTER);
        filterTypes.put("spc",BYTE_FILTER);
        filterTypes.put("i1i",BYTE_FILTER);
        filterTypes.put("i2i",BYTE_FILTER);
        filterTypes.put("i3i",BYTE_FILTER);
        filterTypes.put("i1c",BYTE_FILTER);
        filterTypes.put("i2c",BYTE_FILTER);
        filterTypes.put("i3c",BYTE_FILTER);
        filterTypes.put("pst",BYTE_FILTER);
        filterTypes.put("lst",BYTE_FILTER);
        filterTypes.put("zst",BYTE_FILTER);
        filterTypes.put("rul",BYTE_FILTER);
        filterTypes.put("cls",BYTE_FILTER);
        filterTypes.put("glt",BYTE_FILTER);
        filterTypes.put("trn",BYTE_FILTER);
        filterTypes.put("uid",BYTE_FILTER);
        filterTypes.put("eid",BYTE_FILTER);
        filterTypes.put("scr",BYTE_FILTER);
        filterTypes.put("cfg",BYTE_FILTER);
        filterTypes.put("bnf",BYTE_FILTER);
        filterTypes.put("out",BYTE_FILTER);
        filterTypes.put("pnc",BYTE_FILTER);
        filterTypes.put("exl",BYTE_FILTER);
        filterTypes.put("nlu",BYTE_FILTER);
        filterTypes.put("nuw",BYTE_FILTER);
        filterTypes.put("ppl",BYTE_FILTER);
        filterTypes.put("wrd",BYTE_FILTER);
        filterTypes.put("add",BYTE_FILTER);
        filterTypes.put("did",BYTE_FILTER);
        filterTypes.put("spt",BYTE_FILTER);
        filterTypes.put("ulw",BYTE_FILTER);
        filterTypes.put("g2c",BYTE_FILTER);
        // mwl sits among the byte entries but maps to INT_FILTER, so its data is handled in 4-byte
        // units.
        filterTypes.put("mwl",INT_FILTER);
        filterTypes.put("psp",BYTE_FILTER);

        filterTypes.put("fis",SHORT_FILTER);
        filterTypes.put("fit",SHORT_FILTER);
        filterTypes.put("fml",SHORT_FILTER);
        filterTypes.put("dis",SHORT_FILTER);
        filterTypes.put("dit",SHORT_FILTER);
        filterTypes.put("pro",SHORT_FILTER);
        filterTypes.put("lam",SHORT_FILTER);
        filterTypes.put("lmm",SHORT_FILTER);
        filterTypes.put("lex",SHORT_FILTER);
        filterTypes.put("spl",SHORT_FILTER);
        filterTypes.put("tmc",SHORT_FILTER);
        filterTypes.put("lmg",SHORT_FILTER);
        filterTypes.put("tlu",SHORT_FILTER);
        filterTypes.put("tum",SHORT_FILTER);
        filterTypes.put("tup",SHORT_FILTER);
        filterTypes.put("l2l",SHORT_FILTER);
        filterTypes.put("p4c",SHORT_FILTER);
        filterTypes.put("fes",SHORT_FILTER);
        filterTypes.put("fev",SHORT_FILTER);
        filterTypes.put("dam",SHORT_FILTER);
        filterTypes.put("pdc",SHORT_FILTER);
        filterTypes.put("clk",SHORT_FILTER);
        filterTypes.put("fdc",SHORT_FILTER);
        filterTypes.put("pdc",SHORT_FILTER);
        filterTypes.put("ptp",SHORT_FILTER);
        filterTypes.put("alp",SHORT_FILTER);
        filterTypes.put("phn",SHORT_FILTER);
        filterTypes.put("fen",SHORT_FILTER);
        filterTypes.put("zdc",SHORT_FILTER);
        filterTypes.put("rdc",SHORT_FILTER);
        filterTypes.put("isf",SHORT_FILTER);
        filterTypes.put("qtr",SHORT_FILTER);
        filterTypes.put("rvl",SHORT_FILTER);
        filterTypes.put("lfm",SHORT_FILTER);
        filterTypes.put("zlc",SHORT_FILTER);
        filterTypes.put("zlm",SHORT_FILTER);
        filterTypes.put("pbl",SHORT_FILTER);
        filterTypes.put("lbs",SHORT_FILTER);
        filterTypes.put("lbl",SHORT_FILTER);
        filterTypes.put("bsf",SHORT_FILTER);
        filterTypes.put("pbs",SHORT_FILTER);
        filterTypes.put("srf",SHORT_FILTER);
        filterTypes.put("lea",SHORT_FILTER);
        filterTypes.put("sbt",SHORT_FILTER);
        filterTypes.put("lsq",SHORT_FILTER);
        filterTypes.put("cpb",SHORT_FILTER);
        filterTypes.put("acr",SHORT_FILTER);
        filterTypes.put("p2a",SHORT_FILTER);
        filterTypes.put("a2a",SHORT_FILTER);
        filterTypes.put("tph",SHORT_FILTER);
        filterTypes.put("pr1",SHORT_FILTER);
        filterTypes.put("pr2",SHORT_FILTER);

        // spm data goes to MAPFilter, which chooses between short and int units by sampling the
        // data itself.
        filterTypes.put("spm", MAP_FILTER);

        filterTypes.put("bsp",INT_FILTER);
        filterTypes.put("dmc",INT_FILTER);
        filterTypes.put("fmc",INT_FILTER);
        filterTypes.put("lmc",INT_FILTER);
        filterTypes.put("lmh",INT_FILTER);
        filterTypes.put("tlb",INT_FILTER);
        filterTypes.put("tlf",INT_FILTER);
        filterTypes.put("l2w",INT_FILTER);
        filterTypes.put("smp",INT_FILTER);
        filterTypes.put("tuc",INT_FILTER);
        filterTypes.put("bof",INT_FILTER);
        filterTypes.put("pof",INT_FILTER);
        filterTypes.put("sof",INT_FILTER);
        filterTypes.put("vof",INT_FILTER);
        filterTypes.put("wrf",INT_FILTER);
        filterTypes.put("zlp",INT_FILTER);
        filterTypes.put("zle",INT_FILTER);
        filterTypes.put("zlb",INT_FILTER);
        filterTypes.put("scc",INT_FILTER);
        filterTypes.put("apr",INT_FILTER);
        filterTypes.put("dr1",INT_FILTER);
        filterTypes.put("dr2",INT_FILTER);
        filterTypes.put("fpr",INT_FILTER);
        filterTypes.put("pre",INT_FILTER);
        filterTypes.put("qut",INT_FILTER);
        filterTypes.put("tro",INT_FILTER);
        filterTypes.put("rpr",INT_FILTER);
        filterTypes.put("rta",INT_FILTER);
        filterTypes.put("rtr",INT_FILTER);
        filterTypes.put("atp",INT_FILTER);
        filterTypes.put("cep",INT_FILTER);
        filterTypes.put("mnr",INT_FILTER);
        filterTypes.put("ref",INT_FILTER);
        filterTypes.put("mat",INT_FILTER);
        filterTypes.put("lda",INT_FILTER);
        filterTypes.put("2lv",INT_FILTER);
        filterTypes.put("atm",INT_FILTER);
        filterTypes.put("nod",INT_FILTER);
        filterTypes.put("cpl",INT_FILTER);
        filterTypes.put("cpf",INT_FILTER);
        filterTypes.put("cpp",INT_FILTER);
        filterTypes.put("buc",INT_FILTER);
        filterTypes.put("nqm",INT_FILTER);
        filterTypes.put("nqv",INT_FILTER);
        filterTypes.put("vqa",INT_FILTER);
        filterTypes.put("vqm",INT_FILTER);
        filterTypes.put("tie",INT_FILTER);
        filterTypes.put("ssg",INT_FILTER);
        filterTypes.put("p2p",INT_FILTER);
        filterTypes.put("p2c",INT_FILTER);
        filterTypes.put("mps",INT_FILTER);
        filterTypes.put("mpd",INT_FILTER);
        filterTypes.put("sam",INT_FILTER);
        filterTypes.put("mpc",INT_FILTER);

        filterTypes.put("tre",TREE_FILTER);
        filterTypes.put("tr1",TREE_FILTER);
        filterTypes.put("tr2",TREE_FILTER);

        // fst shares the FSG tag, so it also gets an FSGFilter.
        filterTypes.put("fsg",FSG_FILTER);
        filterTypes.put("fst",FSG_FILTER);
        filterTypes.put("pkg",PKG_FILTER);
        filterTypes.put("bgf",BGF_FILTER);
        filterTypes.put("fsm",FSM_FILTER);

        // Two-character prefixes followed by digits take the prefix's tag; for instance p217 takes
        // INT from p2, not the PKG tag of p.
        filterTypes2.put("i1", BYTE_FILTER);
        filterTypes2.put("i2", BYTE_FILTER);
        filterTypes2.put("i3", BYTE_FILTER);
        filterTypes2.put("bp", INT_FILTER);
        filterTypes2.put("bv", INT_FILTER);
        filterTypes2.put("bm", INT_FILTER);
        filterTypes2.put("lc", INT_FILTER);
        filterTypes2.put("m1", INT_FILTER);
        filterTypes2.put("m2", INT_FILTER);
        filterTypes2.put("m3", INT_FILTER);
        filterTypes2.put("m4", INT_FILTER);
        filterTypes2.put("p1", INT_FILTER);
        filterTypes2.put("p2", INT_FILTER);
        filterTypes2.put("p3", INT_FILTER);

        // The second put for r replaces the first, so r-prefixed names carry the AMM tag, which
        // makeFilter still builds as an IntFilter over maxlen/4 ints.
        filterTypes1.put("j", BYTE_FILTER);
        filterTypes1.put("b", INT_FILTER);
        filterTypes1.put("c", INT_FILTER);
        filterTypes1.put("l", INT_FILTER);
        filterTypes1.put("n", INT_FILTER);
        filterTypes1.put("q", INT_FILTER);
        filterTypes1.put("r", INT_FILTER);
        filterTypes1.put("r", AMM_FILTER);
        filterTypes1.put("p", PKG_FILTER);
    }

    /**
     * Create a filter based on the filename.
     *
     * @param fileName The name of the file (possibly only a prefix).
     * @param maxlen An upper bound on the file size.
     * @param byteOrder which endian order
     * @return Filter for this file type.
     */
    public static Filter makeFilter(String fileName, int maxlen, ByteOrder byteOrder) {
        // Hashtable rejects a null key, so a null fileName throws NullPointerException here.
        String typ = (String) filterTypes.get(fileName);
        if (null == typ) {
            // skip records the length of the prefix that matched, so the digit check below
            // examines the right tail.
            int skip = 2;
            // Names shorter than two characters skip this lookup, since substring would throw
            // StringIndexOutOfBoundsException on them.
            if (fileName.length() >= skip)
                typ = (String) filterTypes2.get(fileName.substring(0, skip));
            // The one-character table is reached only if the two-character lookup found nothing. A
            // two-character match whose tail fails the digit test does not fall back here, so bpx
            // becomes Byte rather than taking the INT tag of b.
            if (null == typ && fileName.length() >= 1) {
                skip = 1;
                typ = (String) filterTypes1.get(fileName.substring(0, skip));
            }
            // A name equal to its prefix, such as b or m3, needs no tail check. A longer one keeps
            // its tag only if the tail parses as an int: b12 misses b1, matches b and stays INT,
            // while bx is reset.
            if (null != typ && fileName.length() > skip) {
                String remain = fileName.substring(skip);
                try {
                    // The parsed value is discarded and only success matters; a tail outside int
                    // range, such as eleven nines, also throws and clears the tag.
                    Integer.parseInt(remain);
                } catch (NumberFormatException e) {
                    typ = null;
                }
            }
        }
        // Unmatched names fall back to plain byte handling. This includes an empty fileName, which
        // misses every table and skips both prefix lookups.
        if (null == typ) {
            typ = BYTE_FILTER;
        }
        // compareTo returning 0 means the strings are equal. Short and int filters take an element
        // count, so maxlen is divided by the element size with truncation: maxlen 10 gives 5
        // shorts or 2 ints, leaving the last 2 bytes out of the int count.
        if (0 == BYTE_FILTER.compareTo(typ)) {
            return new ByteFilter(byteOrder, maxlen);
        } else if (0 == SHORT_FILTER.compareTo(typ)) {
            return new ShortFilter(byteOrder, maxlen / 2);
        } else if (0 == INT_FILTER.compareTo(typ)) {
            return new IntFilter(byteOrder, maxlen / 4);
        } else if (0 == MAP_FILTER.compareTo(typ)) {
            // The structured filters here and below receive the byte length unchanged.
            return new MAPFilter(byteOrder, maxlen);
        } else if (0 == TREE_FILTER.compareTo(typ)) {
            return new IntFilter(byteOrder, maxlen / 4);
        } else if (0 == AMM_FILTER.compareTo(typ)) {
            return new IntFilter(byteOrder, maxlen / 4);
        } else if (0 == FSG_FILTER.compareTo(typ)) {
            return new FSGFilter(byteOrder, maxlen);
        } else if (0 == PKG_FILTER.compareTo(typ)) {
            return new PKGFilter(byteOrder, maxlen);
        } else if (0 == BGF_FILTER.compareTo(typ)) {
            return new BGFFilter(byteOrder, maxlen);
        } else if (0 == FSM_FILTER.compareTo(typ)) {
            return new FSMFilter(byteOrder, maxlen);
        } else {
            return new ByteFilter(byteOrder, maxlen);
        }
    }
}
