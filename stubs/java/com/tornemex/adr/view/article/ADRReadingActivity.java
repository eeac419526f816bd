package com.tornemex.adr.view.article;

import com.tornemex.adr.ADRAbstractActivity;

/* Stand-in for the e-reader SDK's article reading screen (com.tornemex, not served): the press server sells
 * page issues only, so this screen is never opened; it exists for the reader's activity bookkeeping. */
public class ADRReadingActivity extends ADRAbstractActivity {
}
