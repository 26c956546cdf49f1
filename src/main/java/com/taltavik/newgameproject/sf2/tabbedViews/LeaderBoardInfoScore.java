/*
 * One leaderboard entry, keeping the name and score given to the constructor.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

public class LeaderBoardInfoScore {

    public int score;
    public String name;

    public LeaderBoardInfoScore(String name, String place, int score) {
        this.name = name;
        this.score = score;
    }
}
