package com.tornemex.adr.view.tableOfContent;

import com.tornemex.adr.ADRAbstractActivity;

/* Stand-in for the e-reader SDK's table-of-contents screens' base (com.tornemex, not served). */
public abstract class ADRAbstractToCActivity extends ADRAbstractActivity {
}
