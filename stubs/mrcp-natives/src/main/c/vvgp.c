/* Stand-in for the grammar parser library vvgp, which JGramTestMRCP loads first: its work is done by
   the JGramTestMRCP shim's Java side, so this library holds nothing. */
typedef int vvgp_standin;
