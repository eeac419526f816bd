/*
 * Loads contacts from a cursor into the contacts list. It reads them through
 * ContactsFragment.readContacts, puts them on the adapter, redraws the list and hides the progress
 * bar.
 */
package app.midalix.ui;

import android.database.Cursor;
import android.view.View;

import app.midalix.adapter.ContactListAdapter;

public final class CursorUpdater implements Runnable {
  public final ContactsFragment owner;
  public final Cursor cursor;


  public CursorUpdater(ContactsFragment owner, Cursor cursor) {
    this.owner = owner;
    this.cursor = cursor;
  }

  @Override
  public final void run() {
    ContactListAdapter contactListAdapter = this.owner.adapter;
    contactListAdapter.contacts = ContactsFragment.readContacts(this.owner, this.cursor);
    contactListAdapter.notifyDataSetChanged();
    // The bar is hidden only after the new data is in place. Because this touches views, the
    // runnable must run on the main thread.
    this.owner.progressBar.setVisibility(View.GONE);
  }
}
