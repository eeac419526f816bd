package com.belnevo.model;

import com.gigya.android.sdk.account.models.GigyaAccount;

/** The app's Gigya account type (social login): Gigya's account model as it is. */
public class MyGigyaAccount extends GigyaAccount {
}
