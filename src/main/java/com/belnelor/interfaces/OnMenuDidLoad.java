/*
 * Callback reporting, as one boolean flag, whether a menu load succeeded.
 */
package com.belnelor.interfaces;

public interface OnMenuDidLoad {
    public void onMenuLoadedSuccessfully(boolean success);
}
