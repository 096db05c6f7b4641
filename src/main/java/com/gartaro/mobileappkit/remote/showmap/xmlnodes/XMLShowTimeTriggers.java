package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * This element includes the list of time trigger defined for this show.
 */

@XStreamAlias("TimeTriggers")
public class XMLShowTimeTriggers
{

    /**
     * This attribute reports the number of triggers in this Show.
     */
    @XStreamAsAttribute
    public int count;

    /**
     * Entries come from repeated timeTrigger elements placed directly under this node, with no
     * wrapping list element; count is read separately.
     */
    @XStreamImplicit(itemFieldName = "timeTrigger")
    public List<XMLShowTimeTrigger> TimeTriggerItems;

}
