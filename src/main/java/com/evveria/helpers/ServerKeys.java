/*
 * Holds only string constants and no behaviour; the two _ZH keys are the plain title and keyword
 * names with a "_zh" suffix.
 */
package com.evveria.helpers;

// server keys
// for both english and chinese
public class ServerKeys {
	public final static String SERVER_TITLE = "title";
	public final static String SERVER_ID = "id";
	public final static String SERVER_SNIPPET = "snippet";
	public final static String SERVER_DOC_TYPE = "doc_type";
	public final static String SERVER_KEYWORD = "keyword";
	
	// for chinese
	public final static String SERVER_TITLE_ZH = "title_zh";
	public final static String SERVER_KEYWORD_ZH = "keyword_zh";
	
}
