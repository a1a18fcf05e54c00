/*
 * Callback receiving progress updates as a percentage passed in string form.
 */
package com.belnelor.interfaces;

public interface Onupdate {
    public void onupdate(String percentage);
}
