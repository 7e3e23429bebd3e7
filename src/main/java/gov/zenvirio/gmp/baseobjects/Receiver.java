package gov.zenvirio.gmp.baseobjects;

import java.io.Serializable;

/**
 * One epoch of a seismic receiver: a row of the CSS 3.0 site table.
 * Receivers order by station code, then on date, then off date.
 */
public class Receiver implements Comparable<Receiver>, Serializable
{
  private static final long serialVersionUID = 1L;

  /** station code */
  private final String sta;
  /** on date, yyyyddd; -1 when unknown */
  private final long ondate;
  /** off date, yyyyddd; 2286324 while still open */
  private final long offdate;
  /** latitude, degrees */
  private final double lat;
  /** longitude, degrees */
  private final double lon;
  /** elevation, km */
  private final double elev;
  /** station description */
  private final String staname;
  /** station type: "ss" single station or "ar" array */
  private final String statype;
  /** reference station */
  private final String refsta;
  /** offset north of the reference station, km */
  private final double dnorth;
  /** offset east of the reference station, km */
  private final double deast;

  /**
   * Creates a receiver from the columns of a site row.
   */
  public Receiver(String sta, long ondate, long offdate, double lat, double lon, double elev,
      String staname, String statype, String refsta, double dnorth, double deast)
  {
    this.sta = sta;
    this.ondate = ondate;
    this.offdate = offdate;
    this.lat = lat;
    this.lon = lon;
    this.elev = elev;
    this.staname = staname;
    this.statype = statype;
    this.refsta = refsta;
    this.dnorth = dnorth;
    this.deast = deast;
  }

  /**
   * @return the station code
   */
  public String getSta()
  {
    return sta;
  }

  /**
   * @return the on date, yyyyddd
   */
  public long getOndate()
  {
    return ondate;
  }

  /**
   * @return the off date, yyyyddd
   */
  public long getOffdate()
  {
    return offdate;
  }

  @Override
  public int compareTo(Receiver other)
  {
    int c = sta.compareTo(other.sta);
    if (c == 0)
      c = Long.compare(ondate, other.ondate);
    if (c == 0)
      c = Long.compare(offdate, other.offdate);
    return c;
  }

  /**
   * @return the site row
   */
  @Override
  public String toString()
  {
    return String.format("%-6s %8d %8d %10.5f %11.5f %8.4f %-50s %-2s %-6s %7.4f %7.4f",
        sta, ondate, offdate, lat, lon, elev, staname, statype, refsta, dnorth, deast);
  }
}
