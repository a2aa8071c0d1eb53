/*
 * Read-only holder of five int counts, exposed through getters and a toString that prints all
 * five.
 */
package com.velvatra.common.http.askfor;

public class ResultSize {

    /**
     * No constructor or setter assigns these fields, so each count stays 0 unless it is filled
     * reflectively, for example by a deserializer.
     */
    private int wait;

    private int require;

    private int completed;

    private int usedCount;

    private int noUseCount;

    public int getWait() {
        return wait;
    }
    public int getRequire() {
        return require;
    }
    public int getCompleted() {
        return completed;
    }
    public int getUsedCount() {
        return usedCount;
    }

    public int getNoUseCount() {
        return noUseCount;
    }

    @Override
    public String toString() {
        return "ResultSize{" +
                "wait=" + wait +
                ", require=" + require +
                ", completed=" + completed +
                ", usedCount=" + usedCount +
                ", noUseCount=" + noUseCount +
                '}';
    }
}
