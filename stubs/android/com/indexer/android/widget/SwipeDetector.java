// Stand-in for the IndexableListView widget library (com.indexer.android.widget), which is not
// served here. Own code, written from the callers.
package com.indexer.android.widget;

/** The app only declares a field of this type and never uses it. */
public class SwipeDetector {
}
