package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.system.config.ConfigurationContainer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * A resource policy specifying how to allocate hardware resources to jobs on a
 * host
 */
public class ResourcePolicy implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String PROP_POLICY_TEMP_END = "policy.temporary.end";
	public static final String PROP_POLICY_TEMP_THREADS = "policy.temporary.threads";
	public static final String PROP_POLICY_DEF_HOURS_ON = "policy.default.hours.on";
	public static final String PROP_POLICY_DEF_HOURS_OFF = "policy.default.hours.off";
	public static final String PROP_POLICY_DEF_THREADS_ON = "policy.default.threads.on";
	public static final String PROP_POLICY_DEF_THREADS_OFF = "policy.default.threads.off";
	public static final String PROP_POLICY_DEF_WEEKENDS_OFF = "policy.default.weekends.off";
	public static final String PROP_POLICY_THREADS_MAX = "policy.threads.max";
	public static final String PROP_POLICY_TIMEZONE = "policy.timezone";

	/**
	 * Times are hhmm integers, so 2359 is 23:59 and 700 is 07:00. Clamping bounds only the whole
	 * number, so minute parts above 59 pass through the setters.
	 */
	public static final short MIN_TIME = 0;

	public static final short MAX_TIME = 2359;

	public static final short MIN_THREADS = 0;

	public static final short DEF_ON_TIME = 700;

	public static final short DEF_OFF_TIME = 1900;

	/**
	 * Epoch milliseconds until which the temporary thread count applies. 0 means no temporary
	 * policy has been set, and Long.MAX_VALUE means it never expires.
	 */
	private long tempThreadsUntil;

	private short numThreadsOn;

	private short numThreadsOff;

	private short onHours;

	private short offHours;

	private short tempThreads;

	private short maxThreads;

	private boolean weekendsOff;

	private TimeZone timeZone;

	/**
	 * Initializes a new resource policy with the maximum number of host threads set to
	 * the number of CPU cores found in this host
	 */
	public ResourcePolicy() {
		this(Runtime.getRuntime().availableProcessors());
	}

	/**
	 * Initializes a new resource policy with the maximum number of host threads set to
	 * to the given value
	 * @param threads the maximum number of threads allowed on the host
	 */
	public ResourcePolicy(int threads) {
		this.maxThreads = (short) threads;
		this.numThreadsOff = convertToShort(threads, 0, Short.MAX_VALUE);
		// Both period counts start equal, so getNextUpdateTime reports Long.MAX_VALUE until one of
		// them is changed.
		this.numThreadsOn = numThreadsOff;
		this.onHours = DEF_ON_TIME;
		this.offHours = DEF_OFF_TIME;
		this.tempThreads = 0;
		this.tempThreadsUntil = 0;
		this.weekendsOff = true;
		this.timeZone = TimeZone.getDefault();
	}
	
	/**
	 * The value is clamped before narrowing so the cast to short cannot wrap. For example, 40000
	 * with max Short.MAX_VALUE becomes 32767.
	 */
	private short convertToShort(int value, int min, int max) {
		value = Math.max(min, Math.min(max, value)); // Force the value to fit into the range [min:max]
		return (short)value;
	}

	/**
	 * Returns the {@link PolicyPeriod} into which the current system time falls according to
	 * this resource policy
	 * @return {@link PolicyPeriod#OnHours}, {@link PolicyPeriod#OffHours}, or {@link PolicyPeriod#Temporary}
	 */
	public PolicyPeriod getCurrentPolicyPeriod() {
		
		// A temporary policy always overrides other policy types
		long time = System.currentTimeMillis();
		// The comparison is strict, so the temporary period ends exactly at tempThreadsUntil. A
		// value of 0 never applies.
		if(time < getTemporaryPolicyExpirationTime()) {
			return PolicyPeriod.Temporary;
		}
		
		// If the policy utilizes weekends as off hours then Saturdays and Sundays
		// are treated as off hours
		Calendar c = new GregorianCalendar();
		// The zone must be set before any field is read, so that the day of week and the hour
		// follow the policy's zone rather than the JVM default.
		c.setTimeZone(timeZone);
		c.setTimeInMillis(time);
		if(utilizeWeekendsAsOffHours() && (Calendar.SATURDAY == c.get(Calendar.DAY_OF_WEEK) || Calendar.SUNDAY == c.get(Calendar.DAY_OF_WEEK))) {
			return PolicyPeriod.OffHours;
		}
		
		// Get current wall clock time and get the policy start and stop times
		// Default to off hours if the on/off times are identical
		int wallClockTime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		// Equal times leave no on window, so the whole day counts as off hours.
		if(onHours == offHours) {
			return PolicyPeriod.OffHours;
		}

		// Normal tod,... but the on/off hours are not inverted
		if(onHours < offHours) { 
			// The on window is [onHours, offHours). With 700/1900, 1859 is on and 1900 is off.
			if(wallClockTime < offHours && wallClockTime >= onHours) {
				return PolicyPeriod.OnHours;
			} else {
				return PolicyPeriod.OffHours;
			}
		}
	
		// onHours > offHours - inverted tod,...so we want off hours to be in the middle of the day
		if(wallClockTime < onHours && wallClockTime >= offHours) {
			return PolicyPeriod.OffHours;
		} else {
			return PolicyPeriod.OnHours;
		}

	}
	
	/**
	 * Returns the maximum number of host threads allowed before over committment,
	 * as specified in this policy
	 * @return the maximum number of host threads allowed before overcommitment
	 */
	public int getMaximumHostThreads() {
		return maxThreads;
	}

	/**
	 * Returns the minimum thread utilization value defined in this policy
	 * @return the minimum number of threads that may be utilized host-wide, as
	 * indicated by this policy
	 */
	public int getMinimumPolicyThreads() {
		// Returns the smallest of the off, on and maximum counts. The temporary count is included
		// only while it is unexpired.
		int t = Math.min(numThreadsOff, Math.min(maxThreads, numThreadsOn));
		if(tempThreadsUntil > System.currentTimeMillis()) {
			t = Math.min(t, tempThreads);
		}
		return t;
	}

	/**
	 * Returns the time at which the next resource policy update should occur
	 */
	public long getNextUpdateTime() {
		
		// While a temporary policy is active, its expiry is the only boundary worth waking for.
		if(System.currentTimeMillis() < getTemporaryPolicyExpirationTime()) {
			return getTemporaryPolicyExpirationTime();
		}
		
		// Return MAX_VALUE if the on/off hours are set to the same time or the thread counts do not differ
		if(onHours == offHours || numThreadsOn == numThreadsOff) {
			return Long.MAX_VALUE;
		}
		
		Calendar c = new GregorianCalendar();
		c.setTimeZone(timeZone);
		int nextTime = -1;
		int daysToAdd = 0;
		int wallClockTime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);

		// Normal tod, ...no time inversions
		if(onHours < offHours) {
			// Both ends are inclusive here. With 700/1900 at 0900, the next boundary is 1900
			// today.
			if(wallClockTime <= offHours && wallClockTime >= onHours) {
				nextTime = offHours;
			} else {
				nextTime = onHours;
				// Once past the off time, the next on time is tomorrow. At 2000 with on 700,
				// daysToAdd is 1.
				daysToAdd = wallClockTime < onHours ? 0 : 1;
			}
		} else {
		
			// onHours > offHours - inverted time
			if(wallClockTime <= onHours && wallClockTime >= offHours) {
				nextTime = onHours;
			} else {
				nextTime = offHours;
				// Past the on time in the inverted case, the next off time falls on the following
				// day.
				daysToAdd = wallClockTime < offHours ? 0 : 1;
			}

		}
		
		// Split into hours and minutes
		int hours = nextTime / 100;
		int minutes = nextTime % 100;
		
		// Add days as appropriate to move beyond the current day
		c.add(Calendar.DAY_OF_YEAR, daysToAdd);
		
		// Set time and return
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
		
	}

	/**
	 * Returns the time when the temporary resource policy expires, or <code>0</code>
	 * if no temporary policy has been set
	 * @return the time when the current temporary policy expires
	 */
	public long getTemporaryPolicyExpirationTime() {
		return tempThreadsUntil;
	}

	/**
	 * Gets the time for the given period as a 24 hour time with no decimal point, e.g.
	 * 0930 instead of 09.5
	 */
	public int getTime(PolicyPeriod period) {
		return period.getTime(this);
	}

	/**
	 * Returns the value this resource policy indicates for the maximum
	 * number of threads which may be allocated during the given period.
	 */
	public int getThreads(PolicyPeriod period) {
		return period.getThreads(this);
	}

	/**
	 * Sets the maximum number of host threads that may be allocated at any
	 * one time before overcommitment occurs
	 * @param threads the maximum number of host threads that may be allocated before
	 * over committment occurs
	 */
	public void setMaximumHostThreads(int threads) {
		// The value is clamped to [0:Short.MAX_VALUE] before the cast. Existing period counts are
		// not re-clamped against the new maximum.
		if(threads > Short.MAX_VALUE) {
			threads = Short.MAX_VALUE;
		}
		if(threads < 0) {
			threads = 0;
		}
		this.maxThreads = (short) threads;
	}

	/**
	 * Sets the number of threads allowed on the host that hosts this policy
	 * for the requested policy period type. The value is limited to the range
	 * [0:maximum host threads].
	 *
	 * @param period the period for which this policy specifies new threads parameters
	 * @param threads the new threads to set for the given period.
	 */
	public void setThreads(PolicyPeriod period, int threads) {
		// The value is clamped to [0:maxThreads] here, and the period setter then clamps it again
		// to the short range.
		period.setThreads(this, Math.max(0, Math.min(maxThreads, threads)));
	}


	/**
	 * Sets the time for the off or on period. The newTime parameter represents
	 * the new time in 24 hour time, ommitting the decimal point. For example,
	 * 9:30 AM would be expressed as 930, 3:45 PM would be expressed as 1545,
	 */
	public void setTime(PolicyPeriod period, int time) {
		// For Temporary, time is an hhmm expiry rather than a start. A value outside [0:2359]
		// makes the temporary policy never expire.
		period.setTime(this, time);
	}


	public void setWeekendsAsOffHours(boolean w) {
		weekendsOff = w;
	}
	
	/**
	 * Returns true if this resource policy treats Saturdays and Sundays as off hours,
	 * and false if this resource policy treats weekends as normal days/hours.
	 */
	public boolean treatWeekendsAsOffHours() {
		return weekendsOff;
	}
	
	/**
	 * Populates the given configuration container with values from this resource policy
	 */
	public void toConfigurationContainer(ConfigurationContainer c) {
		c.setPropertyLong(PROP_POLICY_TEMP_END,tempThreadsUntil);
		c.setPropertyShort(PROP_POLICY_TEMP_THREADS,tempThreads);
		c.setPropertyShort(PROP_POLICY_DEF_HOURS_ON, onHours);
		c.setPropertyShort(PROP_POLICY_DEF_HOURS_OFF, offHours);
		c.setPropertyShort(PROP_POLICY_DEF_THREADS_ON, numThreadsOn);
		c.setPropertyShort(PROP_POLICY_DEF_THREADS_OFF, numThreadsOff);
		c.setPropertyShort(PROP_POLICY_THREADS_MAX, maxThreads);
		c.setPropertyString(PROP_POLICY_TIMEZONE, timeZone.getID());
		c.setPropertyBoolean(PROP_POLICY_DEF_WEEKENDS_OFF, weekendsOff);
	}

	/**
	 * Returns the same flag as treatWeekendsAsOffHours.
	 */
	public boolean utilizeWeekendsAsOffHours() {
		return weekendsOff;
	}

	/**
	 * Always returns a new resource policy with the same values as this policy.
	 * This function does not perform a raw copy of this resource policy; instead,
	 * a new resource policy object is constructed and the values are set
	 * to the values of the parameters in this policy.
	 */
	@Override
	public ResourcePolicy clone() {
		// Every field is overwritten below, so the processor count read by this constructor is
		// discarded. The TimeZone instance is shared with this policy.
		ResourcePolicy r = new ResourcePolicy();
		r.tempThreadsUntil = this.tempThreadsUntil;
		r.numThreadsOn = this.numThreadsOn;
		r.numThreadsOff = this.numThreadsOff;
		r.onHours = this.onHours;
		r.offHours = this.offHours;
		r.tempThreads = this.tempThreads;
		r.maxThreads = this.maxThreads;
		r.weekendsOff = this.weekendsOff;
		r.timeZone = this.timeZone;
		return r;
	}

	@Override
	public String toString() {

		// The period is evaluated once, so the period and threads printed agree even if a boundary
		// passes while the string is built.
		PolicyPeriod period = getCurrentPolicyPeriod();
		
		StringBuilder sb = new StringBuilder(getClass() + "@" + super.toString() + "[");
		sb.append("period=" + period + ",");
		sb.append("threads=" + getThreads(period) + ",");
		for(PolicyPeriod p : PolicyPeriod.values()) {
			// Temporary has no daily time (getTime returns -1), so its expiry instant is printed
			// instead.
			if(p != PolicyPeriod.Temporary) {
				sb.append(p + "_start=" + getTime(p) + ",");
			}else {
				sb.append(p + "_start=" + new Date(tempThreadsUntil) + ",");
			}
			sb.append(p + "_threads=" + getThreads(p) + ",");
		}
		sb.append("maxThreads=" + maxThreads + "]");
		return sb.toString();
	}

	public enum PolicyPeriod {

		OnHours {

			@Override
			protected int getThreads(ResourcePolicy p) {
				return p.numThreadsOn;
			}

			@Override
			protected int getTime(ResourcePolicy p) {
				return p.onHours;
			}

			@Override
			protected void setThreads(ResourcePolicy p, int threads) {
				p.numThreadsOn = p.convertToShort(threads, 0, Short.MAX_VALUE);
			}

			@Override
			protected void setTime(ResourcePolicy p, int time) {
				p.onHours = p.convertToShort(time, 0, 2359);
			}

		},
		OffHours {

			@Override
			protected int getThreads(ResourcePolicy p) {
				return p.numThreadsOff;
			}

			@Override
			protected int getTime(ResourcePolicy p) {
				return p.offHours;
			}

			@Override
			protected void setThreads(ResourcePolicy p, int threads) {
				p.numThreadsOff = p.convertToShort(threads, 0, Short.MAX_VALUE);
			}

			@Override
			protected void setTime(ResourcePolicy p, int time) {
				p.offHours = p.convertToShort(time, 0, 2359);
			}

		},
		Temporary {

			@Override
			protected int getThreads(ResourcePolicy p) {
				return p.tempThreads;
			}

			@Override
			protected int getTime(ResourcePolicy p) {
				// -1 marks that the temporary period has no daily hhmm time.
				return -1;
			}

			@Override
			protected void setThreads(ResourcePolicy p, int threads) {
				p.tempThreads = p.convertToShort(threads, 0, Short.MAX_VALUE);
			}

			@Override
			protected void setTime(ResourcePolicy p, int time) {
				if(time >= 0 && time <= 2359) {
					// This calendar uses the JVM default zone, not the policy's zone. Only the
					// hour and minute are replaced, so the seconds and milliseconds of now carry
					// over.
					Calendar c = new GregorianCalendar();
					c.set(Calendar.HOUR_OF_DAY, time / 100);
					c.set(Calendar.MINUTE, time % 100);
					// A time already past today moves to tomorrow. At 15:00 with time 1400, the
					// expiry becomes 14:00 tomorrow.
					if(System.currentTimeMillis() > c.getTimeInMillis()) {
						c.add(Calendar.DAY_OF_YEAR, 1);
					}
					p.tempThreadsUntil = c.getTimeInMillis();
				}
				else {
					p.tempThreadsUntil = Long.MAX_VALUE;
				}
			}

		};

		protected abstract int  getThreads(ResourcePolicy policy);

		protected abstract int  getTime(ResourcePolicy policy);

		protected abstract void setThreads(ResourcePolicy policy, int threads);

		protected abstract void setTime(ResourcePolicy policy, int time);


	}
	
	
	/**
	 * Creates a {@link ResourcePolicy} object from the given configuration
	 * container, populating the fields of the resource policy from the
	 * given configuration container. If the values provided in the configuration
	 * container cannot construct a complete resource policy object, then
	 * <code>null</code> is returned.
	 */
	public static ResourcePolicy fromConfigurationContainer(ConfigurationContainer c) {
		// Built with 0 threads so the result does not depend on this host's cores. Every field is
		// overwritten below.
		ResourcePolicy rp = new ResourcePolicy(0);
		short def = 0;
		short maxThreads = c.getPropertyShort(PROP_POLICY_THREADS_MAX,def);
		// A missing or non-positive maximum means the stored values are incomplete, so null is
		// returned.
		if(maxThreads < 1) {
			return null;
		}
		rp.maxThreads = maxThreads;
		rp.tempThreadsUntil = c.getPropertyLong(PROP_POLICY_TEMP_END, 0L);
		rp.tempThreads = c.getPropertyShort(PROP_POLICY_TEMP_THREADS, def);
		rp.numThreadsOn = c.getPropertyShort(PROP_POLICY_DEF_THREADS_ON, def);
		rp.numThreadsOff = c.getPropertyShort(PROP_POLICY_DEF_THREADS_OFF, def);
		rp.onHours = c.getPropertyShort(PROP_POLICY_DEF_HOURS_ON, DEF_ON_TIME);
		rp.offHours = c.getPropertyShort(PROP_POLICY_DEF_HOURS_OFF, DEF_OFF_TIME);
		// Clamping must follow the assignment of maxThreads, since maxThreads is the upper bound.
		rp.numThreadsOff = (short)Math.max(0, Math.min(rp.maxThreads, rp.numThreadsOff)); // Force the threads to fit into the range [0:maxThreads]
		rp.numThreadsOn = (short)Math.max(0, Math.min(rp.maxThreads, rp.numThreadsOn)); // Force the threads to fit into the range [0:maxThreads]
		rp.tempThreads = (short)Math.max(0, Math.min(rp.maxThreads, rp.tempThreads)); // Force the threads to fit into the range [0:maxThreads]
		rp.weekendsOff = c.getPropertyBoolean(PROP_POLICY_DEF_WEEKENDS_OFF, true);
		
		// Validate the timezone
		TimeZone t = null;
		// Lookup goes through the available IDs because TimeZone.getTimeZone returns GMT for an
		// unknown ID instead of failing. A missing key yields "invalid", which falls back to the
		// default zone.
		HashSet<String> ids = new HashSet<String>();
		for(String s : TimeZone.getAvailableIDs()) {
			ids.add(s);
		}
		String id = c.getPropertyString(PROP_POLICY_TIMEZONE, "invalid");
		if(ids.contains(id)) {
			t = TimeZone.getTimeZone(id);
		}
		else {
			t = TimeZone.getDefault();
		}
		rp.timeZone = t;
		
		// Finished
		return rp;
	}

}
