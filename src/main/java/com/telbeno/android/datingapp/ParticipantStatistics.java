/*
 * Holds one set of event statistics as received, every value a string, including per-gender
 * totals, averages, most-popular and fail figures plus three counts named for the viewer. The
 * constructor only stores its sixteen arguments; most getters return them unchanged, and the four
 * average getters reformat theirs for display.
 */
package com.telbeno.android.datingapp;

import java.text.DecimalFormat;

public class ParticipantStatistics {
    private String mTotalMatch;
    private String mTotalLadies;
    private String mTotalGentlemen;
    private String mTotalTickLadies;
    private String mTotalTickGentlemen;
    private String mAverageTickLadies;
    private String mAverageTickGentlemen;
    private String mAverageContactsGotLadies;
    private String mAverageContactsGotGentlemen;
    private String mMostPopularLadies;
    private String mMostPopularGentlemen;
    private String mFailLadies;
    private String mFailGentlemen;
    private String mTickYouGot;
    private String mMatchYouGot;
    private String mTickYouMade;

    /**
     * Arguments are stored in the order given; since all sixteen are strings, swapping two
     * positions at a call site is not caught by the compiler.
     */
    public ParticipantStatistics(String totalMatch, String totalLadies, String totalGentlemen,
                                 String totalTickLadies, String totalTickGentlemen,
                                 String averageTickLadies, String averageTickGentlemen,
                                 String averageContactsGotLadies, String averageContactsGotGentlemen,
                                 String mostPopularLadies, String mostPopularGentlemen,
                                 String failLadies, String failGentlemen,
                                 String tickYouGot, String matchYouGot, String tickYouMade) {
        mTotalMatch = totalMatch;
        mTotalLadies = totalLadies;
        mTotalGentlemen = totalGentlemen;
        mTotalTickLadies = totalTickLadies;
        mTotalTickGentlemen = totalTickGentlemen;
        mAverageTickLadies = averageTickLadies;
        mAverageTickGentlemen = averageTickGentlemen;
        mAverageContactsGotLadies = averageContactsGotLadies;
        mAverageContactsGotGentlemen = averageContactsGotGentlemen;
        mMostPopularLadies = mostPopularLadies;
        mMostPopularGentlemen = mostPopularGentlemen;
        mFailLadies = failLadies;
        mFailGentlemen = failGentlemen;
        mTickYouGot = tickYouGot;
        mMatchYouGot = matchYouGot;
        mTickYouMade = tickYouMade;
    }

    public String getTotalMatch() {
        return mTotalMatch;
    }

    public String getTotalLadies() {
        return mTotalLadies;
    }

    public String getTotalGentlemen() {
        return mTotalGentlemen;
    }

    public String getTotalTickLadies() {
        return mTotalTickLadies;
    }

    public String getTotalTickGentlemen() {
        return mTotalTickGentlemen;
    }

    /**
     * Parses the stored text and formats it with at most one decimal, dropping a trailing zero:
     * "2.46" gives 2.5 and "3.0" gives 3. The pattern has no required integer digit, so 0.4 prints
     * as .4, and the decimal separator follows the default locale. A non-numeric value throws
     * NumberFormatException and a null one NullPointerException.
     */
    public String getAverageTickLadies() {
        DecimalFormat df = new DecimalFormat("#.#");
        double value = Double.parseDouble(mAverageTickLadies);
        return df.format(value);
    }

    /**
     * Same parsing and one-decimal format as getAverageTickLadies, applied to the gentlemen's
     * average.
     */
    public String getAverageTickGentlemen() {
        DecimalFormat df = new DecimalFormat("#.#");
        double value = Double.parseDouble(mAverageTickGentlemen);
        return df.format(value);
    }

    /**
     * Same parsing and one-decimal format, with the same failure on non-numeric or null text.
     */
    public String getAverageContactsGotLadies() {
        DecimalFormat df = new DecimalFormat("#.#");
        double value = Double.parseDouble(mAverageContactsGotLadies);
        return df.format(value);
    }

    /**
     * Same parsing and one-decimal format as the ladies' contacts average.
     */
    public String getAverageContactsGotGentlemen() {
        DecimalFormat df = new DecimalFormat("#.#");
        double value = Double.parseDouble(mAverageContactsGotGentlemen);
        return df.format(value);
    }

    public String getMostPopularLadies() {
        return mMostPopularLadies;
    }

    public String getMostPopularGentlemen() {
        return mMostPopularGentlemen;
    }

    public String getFailLadies() {
        return mFailLadies;
    }

    public String getFailGentlemen() {
        return mFailGentlemen;
    }

    public String getTickYouGot() {
        return mTickYouGot;
    }

    public String getMatchYouGot() {
        return mMatchYouGot;
    }

    public String getTickYouMade() {
        return mTickYouMade;
    }
}
