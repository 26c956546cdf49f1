/*
 * Collects leaderboard score entries in the order addScore receives them.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.platform.ArrayList;

public class LeaderBoardInfo {

    public ArrayList<LeaderBoardInfoScore> scores = new ArrayList<>();

    public LeaderBoardInfo(int level) {
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }
}
