/*
 * Offers a static clearStatics hook whose body does nothing.
 */
package com.taltavik.newgameproject;

/**
 * Formation attacks keep nothing between levels, so there is nothing to clear.
 */
public class FormationAttack {

    public static void clearStatics() {
    }
}
