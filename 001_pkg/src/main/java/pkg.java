/*
 * Opens a speech data package and, depending on option letters in the first argument, lists its
 * entries, prints word and pronunciation reports, prints an XML lexicon or the compiler message,
 * or extracts entries to files; a separate -swap mode copies a package with its bytes reordered
 * through pkgSwap. main tries checkSwap first, then parseArg fills the static option flags and
 * trunks, and isCompatible rejects extraction mixed with listing, word or message actions. The
 * constructor opens the package into instance state (_pkg, _info, _out) that the report methods
 * share. close must run last to release the package and any output stream made for the package's
 * charset.
 */
import com.ibm.speech.pkg.PkgCPCharset;
import com.ibm.speech.pkg.PkgEntry;
import com.ibm.speech.pkg.PkgFile;
import com.ibm.speech.pkg.PkgInfo;
import com.ibm.speech.pkg.PkgInput;
import com.ibm.speech.pkg.PkgInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * pkg.java
 *
 * Utility to manipulate speech data packages.
 */
public class pkg {
    /**
     * File name without its directory; xtract builds output file names from it.
     */
    private String                    _name = null;
    private PkgInput                  _pkg  = null;
    /**
     * Stays null when extracting, because the constructor skips loading package info when _xtract
     * is set; every report method reads it.
     */
    private PkgInfo                   _info = null;
    private static boolean            _trace   = false;
    private static boolean            _list    = false;
    private static boolean            _xtract  = false;
    private static String[]           trunks;
    /**
     * Bit mask built by parseArg: -m sets 1, -p sets 2 and -w sets 15, so any -w makes main print
     * only the all-words report instead of the separate missing and problem reports.
     */
    private static int                _wordType  = 0;      //unset = 0, missing = 1, problem = 2; 15 = Allwords
    private static boolean            _lexicon = false;
    private static boolean            _message = false;
    /**
     * Nothing in this class assigns _useFile or _useBuffer, so the package is opened as a PkgFile
     * and xtract copies through transferFrom.
     */
    private static boolean            _useFile = true;
    private static boolean            _useBuffer = false;
    /**
     * The constructor may replace this with a stream in the package's charset; close restores
     * System.out.
     */
    private PrintStream               _out = System.out;

    /**
     * The main method.
     *
     * @param args the command-line parameters.
     */
    public static void main(String[] args) {
        // checkSwap returns true whenever it handled the arguments, including when it only printed
        // usage, so nothing else runs.
        if (checkSwap(args)) {
            return;
        }

        String file = parseArg(args);
        if (null == file || !isCompatible()) {
            // no input file, or do more than one thing
            usage();
            return;
        }
        pkg pkg = null;
        try {
            // If reading package info fails, the constructor closes what it opened and the
            // exception reaches the catch below.
            pkg = new pkg(file);

            // Extraction returns early; the finally block still closes the package.
            if (_xtract) {
                pkg.xtract(trunks);
                return;
            }
            // Reports run in a fixed order: words, lexicon, entry list, compiler message.
            if(_wordType == 15) {
                pkg.printAllWords();
            } else {
                if((_wordType & 1) == 1) {
                    pkg.printMissingWords();
                }
                if((_wordType & 2) == 2) {
                    pkg.printProblemWords();
                }
            }
            
        if (_lexicon) {
                pkg.printLexicon();
                
            }
            
        if (_list) {
                pkg.list();
            }

            if (_message) {
                pkg.printCompilerMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // pkg is still null here only when the constructor threw.
            if (null != pkg) {
                try {
                    pkg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the -swap option: copies a package file, swapping its bytes to the requested byte order.
     */
    private static boolean checkSwap(String[] args) {
        // Returning false lets main parse the arguments as ordinary options.
        if ((args.length <= 0) || (!"-swap".equals(args[0]))) {
            return false;
        }

        String inpfile  = null;
        String outfile  = null;
        ByteOrder order = ByteOrder.nativeOrder();

        // With exactly three arguments, args[1] and args[2] are input and output and the order
        // stays native; with four or more, args[1] must be be, le or ne and the files shift to
        // args[2] and args[3].
        if (args.length >= 3) {
            inpfile = args[1];
            outfile = args[2];

            if (args.length >= 4) {
                if ("be".equals(args[1])) {
                    order = ByteOrder.BIG_ENDIAN;
                } else if ("le".equals(args[1])) {
                    order = ByteOrder.LITTLE_ENDIAN;
                } else if ("ne".equals(args[1])) {
                    order = ByteOrder.nativeOrder();
                } else {
                    // An unknown order word falls back to normal parsing, where "-swap" is read as
                    // option letters.
                    return false;
                }
                inpfile = args[2];
                outfile = args[3];
            }
        }

        // Reached only with fewer than three arguments.
        if ((null == inpfile) || (null == outfile)) {
            usage();
            return true;
        }

        File           file = new File(inpfile);
        FileInputStream in  = null;
        FileOutputStream out = null;
        try {
            in  = new FileInputStream(file);
            out = new FileOutputStream(outfile);
            // The input file's length, cast to int, is the number of bytes to transfer.
            pkgSwap.swap(in, out, order, (int)file.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed in separate try blocks so a failure closing the output
            // still lets the input be closed.
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    pkg(String name) throws IOException {
        File f = new File(name);
        _name = f.getName();
        // Chooses random-access PkgFile access or a sequential PkgInputStream over the same file.
        if (_useFile) {
            _pkg  = new PkgFile(f);
        } else {
            _pkg = new PkgInputStream(new FileInputStream(f));
        }
        // Extraction needs only the entries, so package info and charset are loaded only for the
        // report actions.
        if (!_xtract) {
            try {
                _info = new PkgInfo(_pkg);
            } catch (Throwable t) {
                // The caller never receives this object, so the package is closed here before the
                // exception is rethrown.
                close();
                throw t;
            }

            // The codepage is looked up as a charset first, then as an encoding; if neither is
            // found or the JVM rejects it, output stays on System.out.
            String charset = PkgCPCharset.getCharset(_info.getCodepage());
            if (null == charset) {
                charset = PkgCPCharset.getEncoding(_info.getCodepage());
            }
            if (null != charset) {
                try {
                  _out = new java.io.PrintStream(System.out, true, charset);
                } catch (java.io.UnsupportedEncodingException ex) {
                  // ignore the exception, keep the default output stream
                }
            }
        }
    }

    private static void trace(String s) {
        if (!_trace)
            return;
        System.out.println(s);
    }

    private void close() throws IOException {
        // Only a stream made by the constructor is closed, and _out is then reset to System.out.
        if (_out != System.out) {
            _out.close();
            _out = System.out;
        }
        // The package is closed according to its concrete type; another kind of PkgInput is left
        // as it is.
        if (_pkg instanceof PkgFile) {
            ((PkgFile)_pkg).close();
        } else if (_pkg instanceof InputStream) {
            ((InputStream)_pkg).close();
        }
    }

    /**
     * Lists the entries of the package.
     */
    private void list() {
        // Language and alphabet are printed only with -v, through trace.
        trace("Language:" + _info.getLanguage());
        trace("Alphabet:" + _info.getAlphabet());

        // Each entry is printed with its own string form.
        Enumeration e = _pkg.entries();
        while (e.hasMoreElements()) {
            PkgEntry entry = (PkgEntry)e.nextElement();
            _out.println(entry);
        }
        _out.println();
    }

    public void printAllWords(){
        String            str;

        // Per word, null pronunciations give an empty line, an empty array gives the word alone,
        // otherwise one line per pronunciation, e.g. a word with two pronunciations gives two
        // lines of word, tab, pronunciation.
        String []lem=_info.words(15);
        _out.println();
        _out.println("All words in grammar:");
        for(int i=0;i<lem.length;i++){
            String []prn=_info.pronunciations(lem[i]);
            if(prn==null){
                _out.println();
            }else if(prn.length==0){
                str=lem[i];
                _out.println(str);
            }else{
                for(int j=0;j<prn.length;j++){
                    str=lem[i]+"\t"+prn[j];
                    _out.println(str);
                }
            }
        }
    }
    public void printMissingWords(){
        String []str=_info.words(1);
        _out.println();
        if(str.length>0){
            // A count header, then one tab-indented word per line.
            _out.println(str.length+" words MISSING BASEFORM:");
            for(int i=0;i<str.length;i++){
                _out.println("\t"+str[i]);
            }
        }else{
            _out.println("There is NO word MISSING BASEFORM");
        }
        _out.println();
    }
    public void printProblemWords(){
        String            guessed;

        _out.println();
        String []str=_info.words(2);
        if(str.length>0){
            _out.println(str.length+" words have baseform MADE by AddWord");
            for(int i=0;i<str.length;i++){
                String []prn=_info.pronunciations(str[i]);
                // Same output layout as printAllWords for each word.
                if(prn.length==0){
                    guessed=str[i];
                    _out.println(guessed);
                }else{
                    for(int j=0;j<prn.length;j++){
                        guessed=str[i]+"\t"+prn[j];
                        _out.println(guessed);
                    }
                }
            }
        }else{
            _out.println("There is NO baseform made by AutoAddword");
        }
    }
    public void printLexicon(){
        String []str=_info.words(3);
        PrintStream lexout;
        try {
            // The lexicon always goes to System.out as UTF-8, apart from _out and its package
            // charset; if UTF-8 is rejected, plain System.out is used.
            lexout = new java.io.PrintStream(System.out,true,"UTF-8");;
        } catch (UnsupportedEncodingException ex) {
            lexout=System.out;
        }
        lexout.println("<?xml version='1.0' encoding='UTF-8'?>");
        // The alphabet and xml:lang attributes come from the package info.
        lexout.println("<lexicon alphabet='"+_info.getAlphabet()+"' "+"xml:"+"lang='"+_info.getLanguage()+"' version='1.0' case-sensitive='true'>");
        // A null word list still yields an empty lexicon element.
        if(str!=null){
            for(int i=0;i<str.length;i++){
                String     []prn=_info.pronunciations(str[i]);
                lexout.println("    <lexeme>");
                lexout.println("        <spelling>"+str[i]+"</spelling>");
                if(prn!=null){
                	for(int j=0;j<prn.length;j++){
                	lexout.println("        <phoneme>"+prn[j]+"</phoneme>");
                }
                }
                lexout.println("    </lexeme>");
            }
        }
        lexout.println("</lexicon>");
    }
    public void printCompilerMessage(){
        _out.println("Compiler message:");
        _out.println(_info.compilerMsgs());
    }

    private void xtract(String []trunk) throws IllegalStateException, IOException {
        // Entries to extract are the names given after the package file, or all entry names when
        // none are given.
        HashSet<String> names = new HashSet<>();
        if ((trunk != null) && 0 != trunk.length) {
            for (int i=0; i<trunk.length; i++) {
                names.add(trunk[i]);
            }
        } else {
            Enumeration e = _pkg.entryNames();
            while (e.hasMoreElements()) {
                names.add((String)e.nextElement());
            }
        }
        int               length, i;
        String            name, head;
        FileOutputStream  file;
        FileChannel       channel;
        PkgEntry          pkge;

        name = _name;

        // Output name is the package name up to and including its last dot plus the entry name,
        // e.g. grammar.pkg with entry fsg gives grammar.fsg; a name with no dot, grammar, gives
        // grammar.fsg too.
        length = name.lastIndexOf('.');
        if (length >= 0) {
            head = name.substring(0, length + 1);
        } else {
            head = name + '.';
        }

        // Entries are read in sequence and unrequested ones skipped; a requested name the package
        // lacks simply produces no file.
        while(null != (pkge = _pkg.getNextEntry()) ) {
            if (!names.contains(pkge.getName())) {
                continue;
            }
            File out = new File(head + pkge.getName());
            // An entry name that resolves outside the current directory, for instance through ..
            // or an absolute path, is not written.
            if (!isInDirectory(new File("."), out)) {
                trace("skipped " + pkge.getName() + " : output path outside of current directory");
                continue;
            }
            file = new FileOutputStream(out);
            channel = file.getChannel();
            i = 0;
            if (_useBuffer) {
                // i holds the bytes written, which is reported through trace.
                i = channel.write(_pkg.getEntryBuffer());
            } else {
                // Copies up to the entry's size from the entry stream into the new file starting
                // at offset 0.
                i = (int)channel.transferFrom(Channels.newChannel((InputStream)_pkg.getEntryInputStream()), 0, pkge.getSize());
            }
            file.close();
            trace("extracted " + i + " bytes of " + pkge.getName() + " as : " + out.getName());
        }
    }

    private static boolean isInDirectory(File dir, File f) throws IOException {
        // Canonical paths resolve .. and links; the trailing separator keeps /a/bc from counting
        // as inside /a/b.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    private static boolean isCompatible() {
         // extraction cannot be combined with the other actions
        if ((_list || _wordType !=0  || _message) && _xtract) {
            return false;
        }
        return true;
    }

    private static void usage() {
        System.out.println("Usage: pkg -x|[vctwmpl] pkgFile [bgf fsg ... msg]");
        System.out.println("Usage: pkg -swap (le|be|ne) pkgFileIn PkgFileOut");
        System.out.println("Options:");
        System.out.println("    -v  generate verbose output on standard output");
        System.out.println("    -t  list contents of package");
        System.out.println("    -x  extract named (or all) files from package");
        System.out.println("    -c  print out compiler message");
        System.out.println("    -w  print out all words in grammar with pronunciations");
        System.out.println("    -m  print out words missing baseform");
        System.out.println("    -p  print out problem words with prounciations made by addword");
        System.out.println("    -l  print out problem words with prounciations made by addword &");
        System.out.println("              words missing baseforms in IBM Lexicon format");
        System.out.println();
        System.out.println("     -swap  Swap bytes to specifed byte-order");
        System.out.println("           le  little endian (Intel)");
        System.out.println("           be  big endian");
        System.out.println("           ne  native endian (Default)");
    }

    /**
     * Sets the static option flags and trunks and returns the package file name, or null when
     * there are fewer than two arguments.
     */
    private static String parseArg(String[] args) {
        String file = null;
        // we need at least the options and the package file
        if (args.length < 2)
            return file;

        String s = args[0];
        int i = 0;

        // The leading dash is optional; without it, parsing starts at the first character.
        if (s.startsWith("-"))
            i = 1;

        // Letters may be combined, e.g. -tc lists entries and prints the compiler message; unknown
        // letters are ignored.
        for (int l = s.length(); i < l; i++)
            switch(s.charAt(i)) {
                case 'v':
                    _trace = true;
                    break;

                case 't':
                    _list = true;
                    break;

                case 'x':
                    _xtract = true;
                    break;

                case 'c':
                    _message = true;
                    break;

                case 'w':
                    _wordType |= 15;
                    break;

                case 'm':
                    _wordType |= 1;
                    break;

                case 'p':
                    _wordType |= 2;
                    break;

                case 'l':
                    _lexicon = true;
                    break;

                default:
                    break;
            }
        if (args.length > 1) {
            file = args[1];
        }

        // Arguments after the package file become entry names for xtract; with exactly two
        // arguments the array is empty, which xtract takes as extract everything.
        trunks = new String[args.length - 2];

        for (int j=0, k=2; k<args.length; j++, k++) {
            trunks[j] = args[k];
        }
        return file;
    }
}
