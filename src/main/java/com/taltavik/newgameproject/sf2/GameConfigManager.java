/*
 * Fills five static libGDX JsonValue configs: abilities, ability sets, player skins, DPS and level
 * XP. For each one, a copy already held on Game is reused by reference, and otherwise the bundled
 * file under jsonFiles/sf2 is parsed. initialize only calls loadConfigs, and unloadConfigs clears
 * this class's references.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class GameConfigManager {
	
	public static JsonValue abilitiesConfig;
	public static JsonValue abilitySetConfig;
	public static JsonValue playerSkinsConfig;
	public static JsonValue dpsConfig;
	public static JsonValue levelXpConfig;

	public static void loadConfigs() {
		// A single try wraps all five loads, so one failure skips the loads after it and leaves
		// those fields unchanged, which means null after unloadConfigs.
		try {
			// A value preloaded on Game takes precedence, and the same object is shared rather
			// than parsed again.
			if (Game.abilitiesConfig == null) {
				GameConfigManager.abilitiesConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilities.json"));
			} else {
				GameConfigManager.abilitiesConfig = Game.abilitiesConfig;
			}
			if (Game.abilitySetConfig == null) {
				GameConfigManager.abilitySetConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilitySet.json"));
			} else {
				GameConfigManager.abilitySetConfig = Game.abilitySetConfig;
			}
			if (Game.playerSkinConfig == null) {
				GameConfigManager.playerSkinsConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/playerSkins.json"));
			} else {
				GameConfigManager.playerSkinsConfig = Game.playerSkinConfig;
			}
			if (Game.dpsConfig == null) {
				GameConfigManager.dpsConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/dps.json"));
			} else {
				GameConfigManager.dpsConfig = Game.dpsConfig;
			}
			if (Game.levelXpConfig == null) {
				GameConfigManager.levelXpConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/levelXP.json"));
			} else {
				GameConfigManager.levelXpConfig = Game.levelXpConfig;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initialize() {
		loadConfigs();
	}

	/**
	 * Only this class's references are cleared; Game's copies stay, so the next loadConfigs reuses
	 * them.
	 */
	public static void unloadConfigs() {
		abilitiesConfig = null;
		abilitySetConfig = null;
		levelXpConfig = null;
		playerSkinsConfig = null;
		dpsConfig = null;
	}
}
