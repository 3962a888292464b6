/*
 * Visible child index span and end-child ids; -1 means unset.
 */
package com.belvatix.app.scrollview;

class VisibleItemsRange {
  int minIdx = -1;
  int maxIdx = -1;
  int fromReactTag = -1;
  int toReactTag = -1;
}
