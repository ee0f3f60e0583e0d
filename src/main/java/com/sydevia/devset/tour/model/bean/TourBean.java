/*
 * Data holder for one tour entry: its name, id and time value.
 */
package com.sydevia.devset.tour.model.bean;

public class TourBean {
    public String Name;
    public int Id;
    public long Time;
}
