/*
 * Holds the marks a reviewer can give one task, plus a user's score summary: a total, a maximum
 * defaulting to 100, and a finished mission count, with the total and count filled in by
 * ScorePumper.
 */
package com.seltaLix.stdachievements.Results;

public class Score {

    /**
     * Marks are summed directly into the total, so two EXCELLENT tasks and one GOOD give 13.
     */
    public static final int NOT_FINISHED = 0;
    public static final int REJECTED = 1;
    public static final int GOOD = 3;
    public static final int EXCELLENT = 5;

    private int Score = 0;
    private int ScoreMax = 100;
    private int finishedMissions = 0;


    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public int getScoreMax() {
        return ScoreMax;
    }

    public void setScoreMax(int scoreMax) {
        ScoreMax = scoreMax;
    }


    public void setFinishedMissions(int finishedMissions) {
        this.finishedMissions = finishedMissions;
    }

    public int getFinishedMissions() {
        return finishedMissions;
    }
}
