package com.belnelor.adapters;

/**
 * Only the type of ContactUsFragment's unused "adpater" field; that screen lists through
 * ExpandAdapter.
 */
public class ContactUsAdapter {
}
