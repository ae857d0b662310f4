/*
 * Three ratings in rising order; ordinal() runs 0 to 2.
 */
package com.velvevex.androidapp.maker.Common;

/**
 * The three answers of the rating row on the share screen; BottomSheetExperience preselects the
 * matching icon.
 */
public enum Experience {
    BAD, GOOD, EXCELLENT
}
