/*
 * States a tour can be in: touring, 360 touring, or idle.
 */
package com.sydevia.devset.tour.model.bean;

public enum TourState {
    TOURING(),
    TOURING360(),
    IDLE()
}
