/*
 * Event payload holding a single integer push type, marked with EventMarker.
 */
package com.teltator.cod.push;

import annotation.EventMarker;

@EventMarker
public class BizReport {
    public int pushType;
}
