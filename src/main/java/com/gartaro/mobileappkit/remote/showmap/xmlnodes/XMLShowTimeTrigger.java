package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A single entry of the list of time triggers defined for this show.
 *
 * An entry of the list is a complex item.
 */
@XStreamAlias("TimeTrigger")
public class XMLShowTimeTrigger
{
    /**
     * 2. The Minute node represents the minute at which the transition should happen. Only for timer
     * triggers (type timer). It is a numeric value.
     */
    public int minute;

    /**
     * 1. The Hour node represents the hour at which the transition should happen. Only for timer
     * triggers (type timer). It is a numeric value.
     */
    public int hour;

    /**
     * The “type” attribute is text with possible values “timer”, “rise”, “set”, “none”, “twilightZ”
     */
    @XStreamAsAttribute
    public String type;

    /**
     * The scene node contains a scene index with the same 0 base
     */
    public int scene;
}
