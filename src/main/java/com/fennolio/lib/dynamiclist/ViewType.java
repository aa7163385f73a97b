/*
 * Names four display states: Empty, Progress, Unavailable and Data.
 */
package com.fennolio.lib.dynamiclist;

public enum ViewType {
    Empty,
    Progress,
    Unavailable,
    Data
}
