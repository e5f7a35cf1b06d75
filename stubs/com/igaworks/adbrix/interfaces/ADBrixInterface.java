// Stand-in for the Adbrix SDK's cohort names (com.igaworks.adbrix.interfaces.ADBrixInterface).
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
    enum CohortVariable { COHORT_1, COHORT_2, COHORT_3 }
}
