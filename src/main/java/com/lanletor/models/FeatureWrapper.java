/*
 * Pairs a local reference string with a MetaFeature; both are set once in the constructor and only
 * read afterwards.
 */
package com.lanletor.models;

import com.fenrelio.sdk.meta.MetaFeature;

@Deprecated
public class FeatureWrapper {
  private String localRef;
  private MetaFeature feature;

  public FeatureWrapper(String localRef, MetaFeature feature) {
    this.localRef = localRef;
    this.feature = feature;
  }

  public String getLocalRef() {
    return localRef;
  }

  public MetaFeature getFeature() {
    return feature;
  }
}
