package com.ibm.speech.pkg;

/** 
 * Format of PKG trunks of type BGF. 
 * 
 * struct BGF { 
 * 	long lData;
 *  long lHead; 
 *  long version;
 *  long nTokens; 
 *  long nRules; 
 *  long lWords; 
 *  long nWords; 
 *  long root;
 *  long output;
 *  long codepage;
 *  long compilingFlags; 
 *  long decodingFlags; 
 *  long tagFormat;
 *  long language; 
 *  long alphabet;
 *  long lexemFlags;
 *  long pkgFormat;
 *  long nLexemes;
 *  long asrLanguage;
 * }
 */
interface PkgTrunkBGF {

	final int BGF_lData			= 0;
	final int BGF_lHead			= BGF_lData + 4;
	final int BGF_version		= BGF_lHead + 4;
	final int BGF_nTokens		= BGF_version + 4;
	final int BGF_nRules		= BGF_nTokens + 4;
	final int BGF_lWords		= BGF_nRules + 4;
	final int BGF_nWords		= BGF_lWords + 4;
	final int BGF_root			= BGF_nWords + 4;
	final int BGF_output		= BGF_root + 4;
	final int BGF_codepage		= BGF_output + 4;
	final int BGF_compilingFlags= BGF_codepage + 4;
	final int BGF_decodingFlags	= BGF_compilingFlags + 4;
	final int BGF_tagFormat		= BGF_decodingFlags + 4;
	final int BGF_language		= BGF_tagFormat + 4;
	final int BGF_alphabet		= BGF_language + 4;
	final int BGF_lexemFlags	= BGF_alphabet + 4;
	final int BGF_pkgFormat		= BGF_lexemFlags + 4;
	final int BGF_nLexemes		= BGF_pkgFormat + 4;
	final int BGF_asrLanguage	= BGF_nLexemes + 4;	
}
