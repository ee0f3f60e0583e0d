/*
 * Data holder for one named, numbered PTZ tour and its ordered list of tour entries.
 */
package com.sydevia.devset.tour.model.bean;

import java.util.ArrayList;
import java.util.List;

public class PTZTourBean {
    public String Name;
    public int Id;
    public List<TourBean> Tour = new ArrayList<>();
    public static final String JSON_NAME = "Uart.PTZTour";
}
