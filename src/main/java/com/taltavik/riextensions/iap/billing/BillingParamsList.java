/*
 * ArrayList whose append adds an element and returns the list for chaining.
 */
package com.taltavik.riextensions.iap.billing;

import java.util.ArrayList;

public class BillingParamsList<K> extends ArrayList<K> {
    public ArrayList<K> append(K k){
        add(k);
        return this;
    }
}
