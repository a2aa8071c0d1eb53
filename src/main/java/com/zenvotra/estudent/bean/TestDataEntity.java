package com.zenvotra.estudent.bean;

/**
 * A question of assets/problem.json: its text, the interest type it scores for (0 R … 5 C) and
 * the answer that scores.
 */
public class TestDataEntity {

    private String problem;
    private int type;
    private boolean answer;

    public String getProblem() {
        return problem;
    }

    public int getType() {
        return type;
    }

    public boolean isAnswer() {
        return answer;
    }
}
