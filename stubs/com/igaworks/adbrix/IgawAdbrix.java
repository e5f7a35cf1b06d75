// Stand-in for the Adbrix analytics SDK (com.igaworks.adbrix.IgawAdbrix): logs and keeps each event in IgawCommon.calls.
package com.igaworks.adbrix;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.interfaces.ADBrixInterface;

public final class IgawAdbrix {
    public static void retention(String name) {
        IgawCommon.record("retention:" + name);
    }

    public static void firstTimeExperience(String name) {
        IgawCommon.record("firstTimeExperience:" + name);
    }

    public static void buy(String name) {
        IgawCommon.record("buy:" + name);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        IgawCommon.record("setCustomCohort:" + cohort + "=" + value);
    }
}
