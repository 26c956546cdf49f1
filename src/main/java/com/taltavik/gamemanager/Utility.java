package com.taltavik.gamemanager;

import com.taltavik.ext_gamemanager.GameManagerUtility;

/**
 * The game's maths and string helpers. The ones shared with the extension layer live in
 * GameManagerUtility and are reached through this class too.
 */
public class Utility extends GameManagerUtility {
}
