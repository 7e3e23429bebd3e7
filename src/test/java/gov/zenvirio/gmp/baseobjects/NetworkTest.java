/*
 * Checks that GenericNetwork loads 988 entries, with station BOSA holding two receiver epochs in
 * ascending on-date order and a clean on/off report. A second test builds a small Network by hand.
 * There analyzeOnOffDates must name the overlap and the inverted epoch, one line each.
 */
package gov.zenvirio.gmp.baseobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.zenvirio.gmp.baseobjects.globals.GenericNetwork;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetworkTest
{
  @Test
  public void genericNetworkHoldsEachStationsEpochsInOnDateOrder() throws Exception
  {
    GenericNetwork net = new GenericNetwork();
    assertEquals(988, net.size());
    // The list copy lets the epochs be read by index in the order the network returns them.
    List<Receiver> bosa = new ArrayList<Receiver>(net.get("BOSA"));
    assertEquals(2, bosa.size());
    assertEquals(1993057, bosa.get(0).getOndate());
    assertEquals(1999348, bosa.get(1).getOndate());
    assertEquals("no overlapping or inverted epochs", net.analyzeOnOffDates());
  }

  @Test
  public void analyzeOnOffDatesReportsOverlapsAndInvertedEpochs()
  {
    Network net = new Network();
    net.add(new Receiver("AAA", 2000001, 2000100, 0, 0, 0, "a", "ss", "AAA", 0, 0));
    // AAA's second epoch starts on the value where its first ends, which must count as an overlap.
    net.add(new Receiver("AAA", 2000100, 2286324, 0, 0, 0, "a", "ss", "AAA", 0, 0));
    // BBB's first epoch has its off date before its on date.
    net.add(new Receiver("BBB", 2001001, 2000001, 0, 0, 0, "b", "ss", "BBB", 0, 0));
    net.add(new Receiver("BBB", 2002001, 2286324, 0, 0, 0, "b", "ss", "BBB", 0, 0));
    // CCC's only epoch is inverted too, yet the report may hold just two lines.
    net.add(new Receiver("CCC", 2001001, 2000001, 0, 0, 0, "c", "ss", "CCC", 0, 0));
    String report = net.analyzeOnOffDates();
    assertTrue(report, report.contains("AAA overlap"));
    assertTrue(report, report.contains("BBB inverted"));
    assertEquals(report, 2, report.split("\n").length);
  }
}
