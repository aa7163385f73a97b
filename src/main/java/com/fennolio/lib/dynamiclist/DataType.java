/*
 * Names two item kinds, Control and Data; nothing else is defined here.
 */
package com.fennolio.lib.dynamiclist;

public enum DataType {
    Control,
    Data
}
