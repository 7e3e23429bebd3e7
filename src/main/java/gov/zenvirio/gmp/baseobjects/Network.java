package gov.zenvirio.gmp.baseobjects;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A network of seismic receivers: a map from each station code to that
 * station's receivers, in on-date order.
 */
public class Network extends TreeMap<String, TreeSet<Receiver>>
{
  private static final long serialVersionUID = 1L;

  /**
   * Adds a receiver under its station code.
   * 
   * @param receiver the receiver to add
   */
  public void add(Receiver receiver)
  {
    computeIfAbsent(receiver.getSta(), sta -> new TreeSet<Receiver>()).add(receiver);
  }

  /**
   * Checks the epochs of each station with more than one receiver.
   * 
   * @return a line for each epoch that overlaps the one before it (an on date not
   *         after the previous off date) or is inverted (off date before on date),
   *         or a line that says there are none
   */
  public String analyzeOnOffDates()
  {
    StringBuilder s = new StringBuilder();
    for (TreeSet<Receiver> receivers : values())
    {
      if (receivers.size() < 2)
        continue;
      Receiver previous = null;
      for (Receiver r : receivers)
      {
        if (r.getOffdate() < r.getOndate())
          s.append(String.format("%s inverted: %d to %d%n", r.getSta(), r.getOndate(), r.getOffdate()));
        if (previous != null && r.getOndate() <= previous.getOffdate())
          s.append(String.format("%s overlap: %d to %d begins before %d to %d ends%n", r.getSta(),
              r.getOndate(), r.getOffdate(), previous.getOndate(), previous.getOffdate()));
        previous = r;
      }
    }
    if (s.length() == 0)
      s.append("no overlapping or inverted epochs");
    return s.toString();
  }
}
