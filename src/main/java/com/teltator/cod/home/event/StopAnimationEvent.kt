/*
 * Event class with no state, tagged with EventMarker.
 */
package com.teltator.cod.home.event

import annotation.EventMarker

@EventMarker
class StopAnimationEvent
