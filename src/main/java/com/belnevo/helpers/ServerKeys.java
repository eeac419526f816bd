/*
 * String constants naming the fields title, snippet, id, keyword and doc_type, plus _zh variants
 * of title and keyword, so callers share one spelling of each key.
 */
package com.belnevo.helpers;

public class ServerKeys {
	public static final String SERVER_TITLE = "title";
	public static final String SERVER_TITLE_ZH = "title_zh";

	public static final String SERVER_SNIPPET ="snippet";
	public static final String SERVER_ID ="id";
	public static final String SERVER_KEYWORD="keyword";
	public static final String SERVER_KEYWORD_ZH = "keyword_zh";
	public static final String SERVER_DOC_TYPE = "doc_type";
}
